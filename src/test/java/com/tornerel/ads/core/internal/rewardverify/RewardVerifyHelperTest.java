/*
 * Tests RewardVerifyHelper's reward token request and S2S reward check against a local
 * AdServerStub. Each test starts the server with an S2S switch, the network list ["5"] and one
 * confirmed view, then points the SDK at it and calls init. Results come back through callbacks
 * into an AtomicReference while await idles the main looper.
 */
package com.tornerel.ads.core.internal.rewardverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.LineItem;
import com.tornerel.ads.stubs.AdServerStub;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardVerifyHelperTest {

    /**
     * PANGLE has network id 5, the one the server lists for S2S, so MOBRAIN items served through
     * it get checked.
     */
    private static final SecondaryLineItem PANGLE_ITEM = new SecondaryLineItem(Network.PANGLE, 2.5, "inner-unit");

    private final Context context = RuntimeEnvironment.getApplication();
    private AdServerStub server;

    // The app's start against a stand-in ad server whose S2S check covers PANGLE and knows one confirmed view
    private void startSdk(boolean s2sDisabled) throws IOException {
        server = new AdServerStub(s2sDisabled, Collections.singletonList("5"), Collections.singletonList("view-ok"));
        System.setProperty(ConfigRequest.SERVER_PROPERTY, server.baseUrl());
        // init makes a fresh SdkCore without a held config, so the first request of each test
        // loads this server's config instead of an earlier test's.
        TorneRelAds.init(context, "app-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rewardTokenIsGrantedForALineItemAndEmptyWhenRefused() throws Exception {
        startSdk(false);
        Robolectric.setupContentProvider(FileProvider.class);
        LineItem lineItem = new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok");

        String token = requestToken(lineItem, PANGLE_ITEM);
        // The callback joins reward id and token with ":", so a non-empty token makes the string
        // longer than the prefix.
        assertTrue(token.startsWith("reward-1:") && token.length() > "reward-1:".length());
        // The server refuses a request that names no line item (code 400)
        assertEquals("reward-1:", requestToken(null, null));
        // ...and no token comes when the server can't be reached
        server.stop();
        assertEquals("reward-1:", requestToken(lineItem, PANGLE_ITEM));
    }

    @Test
    public void s2sCheckRewardsOnlyConfirmedViews() throws Exception {
        startSdk(false);

        assertTrue(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok"), PANGLE_ITEM));
        assertEquals(1, server.rewardRequests());
        assertFalse(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-unknown"), PANGLE_ITEM));
        // A refused view makes four reward requests, so the count goes from 1 to 1 + 4 = 5; the
        // main looper must be idled for those retries to run.
        assertEquals(1 + 4, server.rewardRequests());
        // A MOBRAIN ad whose inner network is unknown, and an answer that is no JSON, grant nothing
        assertFalse(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok"), new SecondaryLineItem(null, 2.5, "inner-unit")));
        server.answerRewardsWithPage("<html>502 Bad Gateway</html>");
        assertFalse(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok"), PANGLE_ITEM));
        // A server that can't be reached grants nothing
        server.stop();
        assertFalse(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-ok"), PANGLE_ITEM));
    }

    @Test
    public void s2sCheckIsSkippedForOtherNetworksAndWhenSwitchedOff() throws Exception {
        startSdk(false);
        // UNITY is not in the S2S list, so the check passes with no request, and a null secondary
        // item is accepted.
        assertTrue(verify(new LineItem(Network.UNITY, "li-2", "unit-2", "view-unknown"), null));
        assertEquals(0, server.rewardRequests());
        server.stop();

        // Replaces the server field, so the @After stops this second server; the first was stopped
        // just above.
        startSdk(true);
        assertTrue(verify(new LineItem(Network.MOBRAIN, "li-1", "unit-1", "view-unknown"), PANGLE_ITEM));
        assertEquals(0, server.rewardRequests());
    }

    private String requestToken(LineItem lineItem, SecondaryLineItem secondaryLineItem) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        RewardVerifyHelper.requestRewardToken(context, lineItem, secondaryLineItem, "reward-1",
                AdContentInfo.InteractionType.DOWNLOAD, (rewardId, token) -> result.set(rewardId + ":" + token));
        return await(result);
    }

    private boolean verify(LineItem lineItem, SecondaryLineItem secondaryLineItem) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        RewardVerifyHelper.verifyS2s(context, lineItem, secondaryLineItem, result::set);
        return await(result);
    }

    // Idles the main looper, where the S2S retries wait their second, until the answer comes
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // At most 400 rounds: 400 x 250 ms = 100 s of looper time and at least 400 x 25 ms = 10 s
        // of real sleep. A missing answer returns null, which verify's unboxing turns into
        // NullPointerException.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        return result.get();
    }
}
