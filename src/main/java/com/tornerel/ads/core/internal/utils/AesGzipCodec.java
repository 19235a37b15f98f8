/*
 * Implements both directions of the ad server's body encoding. encrypt gzips data and encrypts it
 * with caller-given key and IV strings, returning raw ciphertext. decrypt takes an answer's Base64
 * data, splits off the leading 16-byte IV, derives a 16-byte AES-128 key as the MD5 of the app id,
 * then decrypts and gunzips the rest to UTF-8 text. readAll drains and closes a stream, and
 * AdHttpClient and FileProvider use it too.
 */
package com.tornerel.ads.core.internal.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "aesgzip" encoding of the ad server's bodies: gzip, then AES/CBC/PKCS5Padding.
 */
public final class AesGzipCodec {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private AesGzipCodec() {
    }

    /**
     * Encodes a request body under the given key and IV (16 characters each).
     */
    public static byte[] encrypt(byte[] data, String key, String iv) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(data);
        gzip.close();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Key and IV are their UTF-8 bytes; a key that isn't 16, 24 or 32 bytes, or an IV that
        // isn't 16 bytes, makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TextCodec.toBytes(key, "UTF-8"), "AES"),
                new IvParameterSpec(TextCodec.toBytes(iv, "UTF-8")));
        // PKCS5 padding rounds up to the next full 16-byte block: 30 gzipped bytes give 32, and 32
        // give 48.
        return cipher.doFinal(zipped.toByteArray());
    }

    /**
     * Decodes an answer's data: Base64 of the IV followed by the ciphertext of the gzipped text,
     * under the MD5 of the app id. Returns null when the data is empty or can't be decoded.
     */
    public static String decrypt(String data, String appId) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] raw = Base64.decode(data, Base64.NO_WRAP);
            byte[] key = MessageDigest.getInstance("MD5").digest(TextCodec.toBytes(appId, "UTF-8"));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Arrays.copyOf(raw, IV_LENGTH)));
            byte[] zipped = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
