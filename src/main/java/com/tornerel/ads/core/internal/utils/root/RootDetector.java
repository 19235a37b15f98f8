/*
 * Decides whether the device counts as rooted by running a chain of checks and stopping at the
 * first one that returns true. isRooted first matches Build fields and one system property against
 * decoded strings. It then computes, once per process, a score from seven groups of Build field
 * matches plus one file on external storage, and treats a score above 3 as positive. Failing that,
 * it hands off to the nested RootChecker singleton, which examines build values, fixed file paths,
 * file contents, command output, system properties and launchable packages. Every literal is
 * decoded at runtime through StringDecoder, so the compared values never appear in this source.
 */
package com.tornerel.ads.core.internal.utils.root;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tornerel.ads.StringDecoder;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static state (the cached score and, in the nested class, the singleton), so every
 * caller in the process shares the same results.
 */
public class RootDetector {

    private static final String TAG = "";
    // Cached build-based score; computed once, negative until then
    private static int riskScore = -1;

    /**
     * Returns true at the first hit, because each || short-circuits and skips the remaining
     * decodes. equals needs the whole field to match, while contains accepts any substring.
     * Nothing here is cached, so the work repeats on every isRooted call.
     */
    private static boolean isSuspiciousBuild(Context context) {
        if (isTestBuild(context)) {
            return true;
        }
        if (Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.PRODUCT.contains(StringDecoder.decode("")) ||
                Build.MANUFACTURER.equals(StringDecoder.decode("")) ||
                Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
                Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
                Build.MANUFACTURER.contains(StringDecoder.decode(""))) {
            return true;
        }
        // BRAND has a single substring test of its own, placed between the PRODUCT/MANUFACTURER
        // group and the DEVICE/MODEL/HARDWARE/FINGERPRINT group.
        if (Build.BRAND.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.DEVICE.contains(StringDecoder.decode("")) ||
                Build.DEVICE.contains(StringDecoder.decode("")) ||
                Build.DEVICE.contains(StringDecoder.decode("")) ||
                Build.DEVICE.contains(StringDecoder.decode("")) ||
                Build.DEVICE.contains(StringDecoder.decode("")) ||
                Build.MODEL.contains(StringDecoder.decode("")) ||
                Build.MODEL.equals(StringDecoder.decode("")) ||
                Build.MODEL.contains(StringDecoder.decode("")) ||
                Build.MODEL.contains(StringDecoder.decode("")) ||
                Build.MODEL.contains(StringDecoder.decode("")) ||
                Build.MODEL.equals(StringDecoder.decode("")) ||
                Build.MODEL.equals(StringDecoder.decode("")) ||
                Build.HARDWARE.equals(StringDecoder.decode(""))
                || Build.HARDWARE.contains(StringDecoder.decode("")) ||
                Build.HARDWARE.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                Build.FINGERPRINT.contains(StringDecoder.decode(""))) {
            return true;
        }
        return false;
    }

    /**
     * A null context is swallowed inside getSystemProperty (its exception is caught and null is
     * returned). It only fails later, when RootChecker.getInstance throws
     * IllegalArgumentException.
     */
    public static boolean isRooted(Context context) {
        if (isSuspiciousBuild(context)) {
            return true;
        }
        // Each of the seven if-blocks below adds at most 1, however many of its ORed tests match,
        // and the file adds 10, so the score ranges from 0 to 17.
        if (riskScore < 0) {
            int devRiskLv1 = 0;

            if (Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")) ||
                    Build.PRODUCT.contains(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.MANUFACTURER.equals(StringDecoder.decode("")) ||
                    Build.MANUFACTURER.equals(StringDecoder.decode("")) ||
                    Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
                    Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
                    Build.MANUFACTURER.contains(StringDecoder.decode("")) ||
                    Build.MANUFACTURER.contains(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.BRAND.equals(StringDecoder.decode("")) ||
                    Build.BRAND.equals(StringDecoder.decode("")) ||
                    Build.BRAND.equals(StringDecoder.decode("")) ||
                    Build.BRAND.contains(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")) ||
                    Build.DEVICE.contains(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.MODEL.equals(StringDecoder.decode("")) ||
                    Build.MODEL.contains(StringDecoder.decode("")) ||
                    Build.MODEL.equals(StringDecoder.decode("")) ||
                    Build.MODEL.contains(StringDecoder.decode("")) ||
                    Build.MODEL.contains(StringDecoder.decode("")) ||
                    Build.MODEL.contains(StringDecoder.decode("")) ||
                    Build.MODEL.equals(StringDecoder.decode("")) ||
                    Build.MODEL.equals(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.HARDWARE.equals(StringDecoder.decode("")) ||
                    Build.HARDWARE.equals(StringDecoder.decode("")) ||
                    Build.HARDWARE.contains(StringDecoder.decode("")) ||
                    Build.HARDWARE.contains(StringDecoder.decode("")))
                devRiskLv1++;
            if (Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")) ||
                    Build.FINGERPRINT.contains(StringDecoder.decode("")))
                devRiskLv1++;

            // Any exception from building the path is logged and skipped, so the score keeps
            // whatever the Build groups added.
            try {
                File file = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + StringDecoder.decode("") + File.separatorChar + StringDecoder.decode(""));
                if (file.exists()) {
                    // The weight of 10 alone pushes the score past the threshold of 3, so finding
                    // this file is decisive.
                    devRiskLv1 += 10;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, StringDecoder.decode(""));
            }

            // The score is stored even when it is 0, so later calls skip all of this, and the file
            // is only looked up once per process.
            riskScore = devRiskLv1;
        }

        // Runs on every call that gets past isSuspiciousBuild, whether or not the score was just
        // computed.
        logBuildInfo();

        // Example: if only the PRODUCT and MODEL groups match, the score is 2 and the RootChecker
        // checks still run. If four groups match, or the file exists, the method returns true
        // here.
        if (riskScore > 3) {
            return true;
        }

        // The shared instance keeps its flags between calls, so both setters are reapplied here on
        // every call to force logging off and package checks on.
        return RootChecker.getInstance(context)
                .setLogEnabled(false)
                .setCheckPackages(true)
                .checkRoot();
    }

    /**
     * Calls equals on the decoded constant rather than on the property, so a null result from
     * getSystemProperty yields false instead of throwing.
     */
    private static boolean isTestBuild(Context context) {
        String buildTags = getSystemProperty(context, StringDecoder.decode(""));
        LogUtil.d(TAG, StringDecoder.decode("") + buildTags);
        return StringDecoder.decode("").equals(buildTags);
    }

    /**
     * Concatenates labelled Build fields, including Build.TAGS, into one newline-terminated
     * string, which is used only for the debug log.
     */
    private static String buildInfo() {
        String info = StringDecoder.decode("") + Build.PRODUCT;
        info += StringDecoder.decode("") + Build.MANUFACTURER;
        info += StringDecoder.decode("") + Build.BRAND;
        info += StringDecoder.decode("") + Build.DEVICE;
        info += StringDecoder.decode("") + Build.MODEL;
        info += StringDecoder.decode("") + Build.HARDWARE;
        info += StringDecoder.decode("") + Build.FINGERPRINT;
        info += StringDecoder.decode("") + Build.TAGS;
        info += "\n";

        return info;
    }

    // Reads a system property through a reflectively loaded class; null on failure
    private static String getSystemProperty(Context context, String propName) {
        String line;
        try {
            Class<?> clazz = context.getClassLoader().loadClass(StringDecoder.decode(""));
            Method method = clazz.getMethod(StringDecoder.decode(""), String.class);
            // For a static method, Method.invoke ignores the receiver argument, so passing the
            // Class object here has no effect on the call.
            line = (String) method.invoke(clazz, propName);
        } catch (Exception e) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            line = null;
        }
        return line;
    }

    /**
     * Package-private and static, so other code in this package can log the same build summary.
     */
    static void logBuildInfo() {
        LogUtil.d(TAG, buildInfo());
    }

    /**
     * The singleton holds the application context taken in getInstance, not the caller's context,
     * which is why the static-field lint warning is suppressed.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class RootChecker {
        @SuppressLint("StaticFieldLeak")
        private static RootChecker instance;
        /**
         * Must appear on the same output line as one of the three package markers for
         * hasRootCommandOutput to report a hit.
         */
        private static final String suKeyword = StringDecoder.decode("");
        private static final String[] suPaths = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
        };
        /**
         * Substrings searched for in the first 1024 bytes of each file read by
         * hasSuspiciousFileContent.
         */
        private static final String[] bufferMarkers = {
                StringDecoder.decode(""),
        };
        private static final String[] dangerousPaths = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
        };
        /**
         * Despite the name, these entries go to hasRootFile and are tested as file paths, not as
         * installed packages.
         */
        private static final String[] rootPackages = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
        };

        private static final String[] busyboxPaths = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
        };
        private static final String[] magiskPaths = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
        };

        /**
         * Fifteen rules: a null expected value means the property only has to return non-null,
         * otherwise its value must contain the expected string.
         */
        private static final PropRule[] propRules = {
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), null),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), StringDecoder.decode("")),
                new PropRule(StringDecoder.decode(""), null),
        };

        private boolean logEnabled;
        private boolean checkPackages;
        private Context context;
        /**
         * Package names checked through launch intents in hasRootPackages; the constructor seeds
         * it with three decoded entries.
         */
        private List<String> rootAppPackages;

        /**
         * The first successful call fixes the context for the process. The context passed on later
         * calls is only checked for null and is otherwise ignored.
         */
        static RootChecker getInstance(Context context) {
            if (context == null) {
                throw new IllegalArgumentException(StringDecoder.decode(""));
            }

            if (instance == null) {
                instance = new RootChecker(context.getApplicationContext());
            }

            return instance;
        }

        private RootChecker(Context context) {
            logEnabled = false;
            checkPackages = true;
            rootAppPackages = new ArrayList<>();
            this.context = context;
            rootAppPackages.add(StringDecoder.decode(""));
            rootAppPackages.add(StringDecoder.decode(""));
            rootAppPackages.add(StringDecoder.decode(""));
        }

        RootChecker setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        RootChecker setCheckPackages(boolean checkPackages) {
            this.checkPackages = checkPackages;
            return this;
        }

        /**
         * Runs the stages in order: build values, then file and property indicators, then
         * packages. A later stage runs only while every earlier one has returned false.
         */
        boolean checkRoot() {
            boolean isRuntimeROM = (hasRootBuildTags() || matchesKnownDevice());
            logDebug(StringDecoder.decode("") + isRuntimeROM);
            boolean isRooted = isRuntimeROM;
            if (!isRooted) {
                isRooted = hasRootIndicators();
                logDebug(StringDecoder.decode("") + isRooted);
            }
            if (!isRooted) {
                isRooted = hasRootPackages();
                logDebug(StringDecoder.decode("") + isRooted);
            }
            return isRooted;
        }

        /**
         * compareTo(...) == 0 is an exact, case-sensitive equality test on each Build field.
         */
        private boolean matchesKnownDevice() {
            return (Build.BOARD.compareTo(StringDecoder.decode("")) == 0)
                    || (Build.BRAND.compareTo(StringDecoder.decode("")) == 0)
                    || (Build.DEVICE.compareTo(StringDecoder.decode("")) == 0)
                    || (Build.MODEL.compareTo(StringDecoder.decode("")) == 0)
                    || (Build.PRODUCT.compareTo(StringDecoder.decode("")) == 0)
                    || (Build.HARDWARE.compareTo(StringDecoder.decode("")) == 0);
        }

        /**
         * The lower-cased fields can only match when the decoded string is itself lowercase,
         * because only the field side is lowered.
         */
        private boolean hasRootBuildTags() {
            boolean testKeys = Build.FINGERPRINT.startsWith(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MODEL.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MANUFACTURER.contains(StringDecoder.decode(""))
                    || Build.HARDWARE.equals(StringDecoder.decode(""))
                    || Build.HARDWARE.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))

                    || Build.BOARD.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.BOOTLOADER.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.HARDWARE.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.PRODUCT.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.SERIAL.toLowerCase().contains(StringDecoder.decode(""));
            if (testKeys) {
                return true;
            }

            // Reached only when the first group failed, so the |= acts as a plain assignment. Both
            // prefixes, BRAND and DEVICE, must match together.
            testKeys |= Build.BRAND.startsWith(StringDecoder.decode(""))
                    && Build.DEVICE.startsWith(StringDecoder.decode(""));
            if (testKeys) {
                return true;
            }

            // Compares with the constant on the left, so this exact PRODUCT match cannot throw on
            // a null field.
            testKeys |= StringDecoder.decode("").equals(Build.PRODUCT);
            return testKeys;
        }

        /**
         * The file-existence checks run first, before reading files and launching a command. The
         * final pair needs both at least five property matches and an existing rootPackages path.
         * The second argument only labels the log line.
         */
        private boolean hasRootIndicators() {
            return hasRootFile(suPaths, StringDecoder.decode(""))
                    || hasRootFile(busyboxPaths, StringDecoder.decode(""))
                    || hasRootFile(magiskPaths, StringDecoder.decode(""))

                    || hasSuspiciousFileContent()
                    || hasRootFile(dangerousPaths, StringDecoder.decode(""))
                    || hasRootCommandOutput()

                    || (hasSystemPropertyMatches()
                    && hasRootFile(rootPackages, StringDecoder.decode("")));
        }

        /**
         * A package counts only if it has a launch intent and that intent resolves to at least one
         * activity under MATCH_DEFAULT_ONLY. With checkPackages off, or an empty list, the result
         * is false.
         */
        private boolean hasRootPackages() {
            if (checkPackages && !rootAppPackages.isEmpty()) {
                PackageManager pm = context.getPackageManager();
                for (String packageName : rootAppPackages) {
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    if (intent != null && !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            .isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean hasSuspiciousFileContent() {
            File[] suspiciousFiles = {
                    new File(StringDecoder.decode("")),
                    new File(StringDecoder.decode(""))
            };

            // Files that are missing or unreadable are skipped without error, and the first marker
            // found in any file ends the search.
            for (File file : suspiciousFiles) {
                if (file.exists() && file.canRead()) {
                    byte[] data = new byte[1024];
                    try {
                        InputStream inStream = new FileInputStream(file);
                        // A single read fills at most 1024 bytes, so a marker beyond that point is
                        // never seen. Any unfilled tail stays zero bytes, and a failed read leaves
                        // the whole buffer zeroed and still searched.
                        inStream.read(data);
                        inStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Decodes the buffer with the platform default charset before the substring
                    // search.
                    String content = new String(data);
                    for (String marker : bufferMarkers) {
                        if (content.contains(marker)) {
                            logDebug(StringDecoder.decode(""));
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Returns at the first path that exists, without checking whether it is a file, a
         * directory or readable.
         */
        private boolean hasRootFile(String[] paths, String type) {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    logDebug(StringDecoder.decode("") + type + StringDecoder.decode(""));
                    return true;
                }
            }
            return false;
        }

        /**
         * Each rule adds at most 1, because the two if-blocks are exclusive on expectedValue.
         * Example: three presence-only properties found plus two value rules matched gives 5,
         * which returns true, while four matches return false.
         */
        private boolean hasSystemPropertyMatches() {
            int found = 0;
            for (PropRule rule : propRules) {
                String value = getSystemProperty(context, rule.propName);
                if (rule.expectedValue == null) {
                    if (value != null) {
                        found++;
                    }
                }
                if (rule.expectedValue != null) {
                    if (value != null && value.contains(rule.expectedValue))
                        found++;
                }
            }
            if (found >= 5) {
                logDebug(StringDecoder.decode(""));
                return true;
            }

            return false;
        }


        private boolean hasRootCommandOutput() {
            // The command runs only when the decoded permission is granted; otherwise the method
            // returns false without spawning anything.
            if (ContextCompat.checkSelfPermission(context, StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
                String[] cmd = {StringDecoder.decode("")};
                StringBuilder sb = new StringBuilder();

                try {
                    ProcessBuilder processBuilder = new ProcessBuilder(cmd);
                    // The working directory is set to a decoded path, and stderr is merged into
                    // stdout so one stream is read until EOF. The process exit code is never
                    // checked.
                    processBuilder.directory(new File(StringDecoder.decode("")));
                    processBuilder.redirectErrorStream(true);
                    Process process = processBuilder.start();

                    InputStream in = process.getInputStream();
                    byte[] re = new byte[1024];
                    int n;
                    while ((n = in.read(re)) != -1) {
                        sb.append(new String(re, 0, n));
                    }
                    in.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, StringDecoder.decode(""));
                }

                // Output read before an exception is still examined, because the StringBuilder
                // outlives the try block.
                String result = sb.toString();
                logDebug(StringDecoder.decode("") + result);
                if (!TextUtils.isEmpty(result)) {
                    String[] lines = result.split("\n");
                    for (String line : lines) {
                        // A line is a hit only when it contains one of three decoded markers and
                        // also suKeyword.
                        boolean isPackage = line.contains(StringDecoder.decode("")) ||
                                line.contains(StringDecoder.decode("")) ||
                                line.contains(StringDecoder.decode(""));
                        if (isPackage && line.contains(suKeyword)) {
                            logDebug(StringDecoder.decode(""));
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Behaves exactly like the outer getSystemProperty. Its context parameter shadows the
         * field, and callers pass the field itself.
         */
        private String getSystemProperty(Context context, String propName) {
            String line;
            try {
                Class<?> clazz = context.getClassLoader().loadClass(StringDecoder.decode(""));
                Method method = clazz.getMethod(StringDecoder.decode(""), String.class);
                line = (String) method.invoke(clazz, propName);
            } catch (Exception e) {
                LogUtil.e(TAG, StringDecoder.decode(""));
                line = null;
            }
            return line;
        }


        /**
         * When logging is enabled, messages are tagged with the runtime class name rather than
         * TAG. Since checkRoot is always reached with logging switched off, these messages stay
         * silent on that path.
         */
        private void logDebug(String text) {
            if (logEnabled) {
                LogUtil.d(this.getClass().getName(), text);
            }
        }

        /**
         * Pairs a property name with an optional expected substring; a null expectedValue means
         * presence alone counts as a match.
         */
        private static class PropRule {
            String propName;
            String expectedValue;

            PropRule(String propName, String expectedValue) {
                this.propName = propName;
                this.expectedValue = expectedValue;
            }
        }
    }
}
