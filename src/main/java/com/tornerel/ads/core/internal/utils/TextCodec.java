/*
 * Encodes text by charset name; an unknown name makes Charset.forName throw, and null text throws.
 */
package com.tornerel.ads.core.internal.utils;

import java.nio.charset.Charset;

public final class TextCodec {

    private TextCodec() {
    }

    public static byte[] toBytes(String text, String charsetName) {
        return text.getBytes(Charset.forName(charsetName));
    }
}
