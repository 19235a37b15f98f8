/*
 * Walks through the app's side once, printing instead of asserting. It starts a local
 * AdServerStub, points the SDK at it, calls init, has Robolectric create FileProvider and prints
 * the root and tamper results. It then requests one reward token, runs the S2S check for a
 * confirmed and an unconfirmed view, and stops the server.
 */
package com.tornerel.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.LineItem;
import com.tornerel.ads.core.internal.rewardverify.FileProvider;
import com.tornerel.ads.core.internal.rewardverify.RewardVerifyHelper;
import com.tornerel.ads.core.internal.utils.root.RootDetector;
import com.tornerel.ads.core.internal.utils.root.TamperDetector;
import com.tornerel.ads.stubs.AdServerStub;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, under Robolectric as the Android host: run with {@code mvn -q test -Dtest=RewardExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardExample {

    @Test
    public void run() throws Exception {
        // The stand-in ad server: S2S for PANGLE (id 5), one view confirmed by the network
        AdServerStub server = new AdServerStub(false, Collections.singletonList("5"), Collections.singletonList("view-ok"));
        // Set before init and any request, since ConfigRequest reads the property when it loads
        // the config.
        System.setProperty(ConfigRequest.SERVER_PROPERTY, server.baseUrl());

        Context context = RuntimeEnvironment.getApplication();
        // Must come before the helper calls, because the request parameters read the app id from
        // TorneRelAds.getDefault.
        TorneRelAds.init(context, "example-app");
        Robolectric.setupContentProvider(FileProvider.class); // the host creates the SDK's provider

        System.out.println("isRooted: " + RootDetector.isRooted(context));
        System.out.println("isCompromised: " + TamperDetector.isCompromised(context));

        SecondaryLineItem pangle = new SecondaryLineItem(Network.PANGLE, 2.5, "inner-unit");
        CountDownLatch tokenDone = new CountDownLatch(1);
        // The callback prints the token and releases the latch that await polls.
        RewardVerifyHelper.requestRewardToken(context, new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok"), pangle,
                "reward-1", AdContentInfo.InteractionType.UNKNOWN, (rewardId, token) -> {
                    System.out.println("token for " + rewardId + ": " + token);
                    tokenDone.countDown();
                });
        await(tokenDone);
        for (String view : Arrays.asList("view-ok", "view-unknown")) {
            // A fresh latch per view, so each check finishes before the next starts; "view-ok" is
            // the only view the server confirms.
            CountDownLatch s2sDone = new CountDownLatch(1);
            RewardVerifyHelper.verifyS2s(context, new LineItem(Network.MOBRAIN, "li-1", "unit-1", view), pangle,
                    rewarded -> {
                        System.out.println("S2S reward check of " + view + ": " + rewarded);
                        s2sDone.countDown();
                    });
            await(s2sDone);
        }
        server.stop();
    }

    // Idles the main looper, where the S2S retries wait their second, until the answer comes
    private static void await(CountDownLatch done) throws InterruptedException {
        // Polls the latch every 25 ms and advances the main looper by 250 ms each round, with no
        // limit, so a callback that never comes keeps the run waiting.
        while (!done.await(25, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
