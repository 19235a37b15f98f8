/*
 * Decides, once the global config is available, whether a rewarded impression needs server-side
 * verification, and sends it if so. onGlobal reads the S2S config from Global. A disabled switch,
 * or a network missing from the configured list, grants the reward at once. Otherwise onGlobal
 * builds an encrypted body and posts it through requestRewardS2s. Its RewardS2sCallback either
 * delivers the final answer or schedules S2sRetryTask, which calls requestRewardS2s again with the
 * same inputs.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.content.Context;

import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.http.AdHttpClient;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.adconfig.model.LineItem;
import com.tornerel.ads.core.internal.adconfig.model.S2sConfig;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;
import com.tornerel.ads.core.internal.utils.DeviceKeys;
import com.tornerel.ads.core.internal.utils.TextCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 针对原始网络 S2S
 */
final class RewardS2sListener implements SdkCore.GetGlobalListener {

    /**
     * Receives the final verdict; true also covers the cases where no server check is made.
     */
    final RewardVerifyHelper.RewardResultCallback callback;
    final Context context;
    final LineItem lineItem;
    final SecondaryLineItem secondaryLineItem;

    RewardS2sListener(LineItem lineItem, SecondaryLineItem secondaryLineItem, Context context, RewardVerifyHelper.RewardResultCallback callback) {
        this.lineItem = lineItem;
        this.secondaryLineItem = secondaryLineItem;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onGlobal(Object obj) {
        try {
            Global global = (Global) obj;
            S2sConfig s2sConfig = global.getS2sConfig();
            if (s2sConfig.isDisabled()) {
                LogUtil.d("RewardVerifyHelper", "S2S switch is not enable!");
                callback.onResult(true);
            } else {
                int networkId;
                Network network = lineItem.getNetwork();
                // 如果当前是 MOBRAIN 聚合，则取内部 SubNetwork
                if (network == Network.MOBRAIN && secondaryLineItem != null) {
                    networkId = secondaryLineItem.getNetwork().getNetworkId();
                } else {
                    networkId = lineItem.getNetwork().getNetworkId();
                }
                LogUtil.d("RewardVerifyHelper", "NetWorks: " + s2sConfig.getNetworks() + ", NetworkId: " + networkId +
                        ", rwvv_id: " + lineItem.getRWVVID());

                // The configured networks are held as strings, so the numeric id is converted
                // before the lookup; for example, id 5 matches only an entry "5".
                if (s2sConfig.getNetworks().contains(String.valueOf(networkId))) {
                    JSONObject body = new JSONObject();
                    body.put("nw", networkId);
                    body.put("rwvv_id", lineItem.getRWVVID());
                    ConfigRequest.addCommonParams(context, body);
                    RewardVerifyHelper.log("body: " + body);
                    Map<String, String> header = new HashMap<>();
                    header.put("Accept-Encoding", "gzip");
                    header.put("x-ssp-ce", "aesgzip");
                    // The JSON text is encoded as UTF-8 and then encrypted with the S2S key and IV
                    // from DeviceKeys.
                    byte[] bodyBytes = AesGzipCodec.encrypt(TextCodec.toBytes(body.toString(), "UTF-8"),
                            DeviceKeys.getS2sKey(context), DeviceKeys.getS2sIv(context));

                    String url = global.getBaseUrl();
                    // concat adds no separator, so the base URL is expected to end with one.
                    url = url.concat("v3/reward_video");
                    RewardVerifyHelper.log("url: " + url);
                    requestRewardS2s(header, bodyBytes, url);
                } else {
                    LogUtil.d("RewardVerifyHelper", "Current network needn't s2s check: " + networkId);
                    callback.onResult(true);
                }
            }
        } catch (Exception | Error e) {
            // Any failure above, such as a null line item or S2S config, reports not rewarded.
            e.printStackTrace();
            callback.onResult(false);
        }
    }

    /**
     * 请求 S2S
     */
    final void requestRewardS2s(final Map<String, String> header, final byte[] bodyBytes, final String url) {
        LogUtil.d("RewardVerifyHelper", "requestRewardS2SImp");
        // Each call builds a new RewardS2sCallback that holds these exact inputs, which is what
        // lets a retry resend the same encrypted bytes.
        AdHttpClient.post(url, header, bodyBytes, 15, new RewardS2sCallback(this, header, bodyBytes, url));
    }
}
