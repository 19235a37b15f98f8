/*
 * On creation, reads this install's reference from a file in the app's files folder or, the first
 * time, writes a fresh random UUID there. It keeps the reference in a static volatile field that
 * getRef reads for code in the same package, so the value stays the same across starts while the
 * file survives. The data calls all do nothing.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;
import com.tornerel.ads.core.internal.utils.TextCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The SDK's provider, which the app's host creates at start: it keeps this install's
 * reference in the app's files folder.
 */
public class FileProvider extends ContentProvider {

    private static final String REF_FILE = "tornerel_ref";
    /**
     * Stays "" if onCreate never ran or the file could not be read or written.
     */
    private static volatile String ref = "";

    /**
     * This install's reference, or "" before the provider is created.
     */
    static String getRef() {
        return ref;
    }

    @Override
    public boolean onCreate() {
        File file = new File(getContext().getFilesDir(), REF_FILE);
        try {
            // The file's bytes are used as they are, with no trimming or format check.
            if (file.exists()) {
                ref = new String(AesGzipCodec.readAll(new FileInputStream(file)), "UTF-8");
            } else {
                String created = UUID.randomUUID().toString();
                FileOutputStream out = new FileOutputStream(file);
                out.write(TextCodec.toBytes(created, "UTF-8"));
                out.close();
                // Set only after the write and close succeeded; a failure before that leaves it
                // unset.
                ref = created;
            }
        } catch (Exception e) {
            LogUtil.e("FileProvider", "install reference unreadable: " + e);
        }
        // True even after a failure, so the provider still starts.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
