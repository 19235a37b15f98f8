/*
 * Runs RootDetector.isRooted and TamperDetector.isCompromised on the Robolectric application
 * context and pins their current results, true and false, so a change in either check's outcome
 * under Robolectric shows up here.
 */
package com.tornerel.ads.core.internal.utils.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // With the hidden strings empty, every Build.PRODUCT "contains" the first marker
    @Test
    public void rootDetectionFlagsTheDevice() {
        assertTrue(RootDetector.isRooted(context));
    }

    // With the hidden strings empty, no package, stack frame or mapped file matches
    @Test
    public void tamperDetectionFindsNoHook() {
        assertFalse(TamperDetector.isCompromised(context));
    }
}
