/*
 * Supplies the fixed key and IV strings for the two encrypted request kinds, reward token and S2S
 * check; AesGzipCodec.encrypt uses their UTF-8 bytes, so each must stay 16 bytes long to give
 * AES-128 and a valid CBC IV.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;

/**
 * The AES keys and IVs of the SDK's request bodies; the ad server holds the same ones.
 */
public final class DeviceKeys {

    private static final String TOKEN_KEY = "r7Kq2ZtW9mXc4VbN";
    private static final String TOKEN_IV = "H3pL8sQd1fJy6TgE";
    private static final String S2S_KEY = "w5NcA0xUe2RkM9hP";
    private static final String S2S_IV = "z4DvB7nYq1LsG8jC";

    private DeviceKeys() {
    }

    public static String getTokenKey(Context context) {
        return TOKEN_KEY;
    }

    public static String getTokenIv(Context context) {
        return TOKEN_IV;
    }

    public static String getS2sKey(Context context) {
        return S2S_KEY;
    }

    public static String getS2sIv(Context context) {
        return S2S_IV;
    }
}
