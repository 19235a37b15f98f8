/*
 * Reports whether the app runs in a modified environment by combining three checks: installed
 * packages, frames on the current call stack, and entries of a per-process file. isCompromised
 * runs them in order and stops at the first that returns true. It caches the answer for the life
 * of the process. Every name and path used in the comparisons is produced by StringDecoder at the
 * point of use.
 */
package com.tornerel.ads.core.internal.utils.root;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tornerel.ads.StringDecoder;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @description: 篡改检测
 * <p>
 */
public class TamperDetector {

    private static String TAG = "TamperDetector";
    /**
     * Null until the first isCompromised call; after that it holds the combined result and is
     * never recomputed.
     */
    private static Boolean cachedResult;

    /**
     * Synchronized so that concurrent first calls run the checks only once and all see the same
     * cached value.
     */
    public static synchronized boolean isCompromised(Context context) {
        if (cachedResult == null) {
            cachedResult = checkInstalledPackages(context)
                    || checkStackTrace(context)
                    || checkProcessFile();

        }
        return cachedResult;
    }

    private static boolean checkInstalledPackages(Context context) {
        boolean res = false;
        try {
            // On recent Android versions package-visibility rules can filter this list, so a
            // package missing from it may still be installed.
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            if (apps == null) {
                return false;
            }
            // Each app is compared with both decoded names; a match only sets res, so the scan
            // always runs to the end of the list.
            for (ApplicationInfo app : apps) {
                if (app.packageName.equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    res = true;
                }
                if (app.packageName.equals(StringDecoder.decode(""))) {
                    res = true;
                    LogUtil.d(TAG, StringDecoder.decode(""));
                }

            }
        } catch (Exception ex) {
            // A failure while listing leaves res as it was, false unless a match was already
            // found.
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return res;
    }

    private static boolean checkStackTrace(Context context) {
        try {
            // Throwing and catching at once captures the current thread's call stack for
            // inspection.
            throw new Exception(StringDecoder.decode(""));
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            int detectCount = 0;
            boolean res = false;
            for (StackTraceElement stackTraceElement : stackTrace) {
                // This class must appear in at least two frames; the check fires at the second
                // occurrence, and later occurrences change nothing.
                if (stackTraceElement.getClassName().equals(StringDecoder.decode(""))) {
                    detectCount++;
                    if (detectCount == 2) { // 第一次不算，第二次才算
                        LogUtil.d(TAG, StringDecoder.decode(""));
                        res = true;
                    }
                }
                // Each of these three checks needs the class and the method name of a single frame
                // to match together.
                if (stackTraceElement.getClassName().equals(StringDecoder.decode(""))
                        && stackTraceElement.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    res = true;
                }

                if (stackTraceElement.getClassName().equals(StringDecoder.decode(""))
                        && stackTraceElement.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    res = true;
                }

                if (stackTraceElement.getClassName().equals(StringDecoder.decode(""))
                        && stackTraceElement.getMethodName().equals(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode(""));
                    res = true;
                }

            }
            return res;

        }
    }

    private static boolean checkProcessFile() {
        boolean res = false;
        try {
            Set<String> entries = new HashSet<>();
            // The path is built from two decoded parts placed around the current process id, so
            // each process reads its own file.
            String path = StringDecoder.decode("") + android.os.Process.myPid() + StringDecoder.decode("");
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines ending in one of two decoded suffixes are kept, and only their last
                // space-separated field is stored; the set drops duplicates, so each distinct
                // entry is checked once.
                if (line.endsWith(StringDecoder.decode("")) || line.endsWith(StringDecoder.decode(""))) {
                    entries.add(line.substring(line.lastIndexOf(" ") + 1));
                }
            }
            for (String entry : entries) {
                // Matches by substring containment, not equality.
                if (entry.contains(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode("") + entry);
                    res = true;

                }
                if (entry.contains(StringDecoder.decode(""))) {
                    LogUtil.d(TAG, StringDecoder.decode("") + entry);
                    res = true;
                }
            }
            reader.close();
            return res;
        } catch (Exception ex) {
            // A failure while opening or reading is logged, and the method returns res, which is
            // false unless a match was recorded first.
            LogUtil.e(TAG, StringDecoder.decode(""));
        }
        return res;
    }
}
