/*
 * Returns every argument exactly as passed, null included, so no decoding ever happens.
 */
package com.tornerel.ads;

/**
 * Placeholder for the SDK's hidden strings: no decoder ships with this source, so every
 * hidden string is given back as it is.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
