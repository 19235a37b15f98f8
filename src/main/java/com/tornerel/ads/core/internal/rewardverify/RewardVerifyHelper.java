/*
 * Entry points for reward verification: requestRewardToken fetches a reward token from the server,
 * and verifyS2s starts the server-to-server check handled by RewardS2sListener. Both wait for the
 * SDK's global config through SdkCore.getGlobal, because the request URL is built from its base
 * URL. Both send a JSON body of line item details plus common params, encrypted with keys from
 * DeviceKeys. Token failures come back as an empty token and S2S results as a boolean. The static
 * retryCount is read and written only by RewardS2sCallback and S2sRetryTask.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.http.AdHttpClient;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.adconfig.model.LineItem;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;
import com.tornerel.ads.core.internal.utils.DeviceKeys;
import com.tornerel.ads.core.internal.utils.TextCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 奖励验证
 */
public class RewardVerifyHelper {

    // S2S 验证的重试次数
    static int retryCount;

    /**
     * 请求 Token
     */
    public static void requestRewardToken(final Context context, final LineItem lineItem, final SecondaryLineItem secondaryLineItem,
                                          final String rewardId, final AdContentInfo.InteractionType interactionType, @NonNull final TokenCallback callback) {
        // Building and encrypting the body happens inside this try, so a failure there still
        // answers the callback with an empty token.
        try {
            JSONObject body = new JSONObject();
            // Line item fields are optional: a null line item leaves out nw, li and nwad, a null
            // secondary leaves out the mobrain_* fields, and mobrain_nw is skipped when the
            // secondary has no network.
            if (lineItem != null) {
                body.put("nw", lineItem.getNetwork().getNetworkId());
                body.put("li", lineItem.getLineItemId());
                body.put("nwad", lineItem.getNetworkAdUnitId());
            }
            if (secondaryLineItem != null) {
                body.put("mobrain_ecpm", secondaryLineItem.geteCPM());
                Network nw = secondaryLineItem.getNetwork();
                if (nw != null) {
                    body.put("mobrain_nw", nw.getNetworkId());
                }
                body.put("mobrain_nwad", secondaryLineItem.getAdUnitId());
            }
            // A null interaction type is sent as the UNKNOWN id, so "it" is always present.
            body.put("it", interactionType != null ? interactionType.getId() : AdContentInfo.InteractionType.UNKNOWN.getId());
            body.put("ref", FileProvider.getRef());

            ConfigRequest.addCommonParams(context, body);
            log("body: " + body);
            final Map<String, String> header = new HashMap<>();
            header.put("Accept-Encoding", "gzip");
            header.put("x-ssp-ce", "aesgzip");
            // Uses the token key and IV, fetched by different DeviceKeys calls than the S2S key
            // and IV used by RewardS2sListener.
            final byte[] bodyBytes = AesGzipCodec.encrypt(TextCodec.toBytes(body.toString(), "UTF-8"),
                    DeviceKeys.getTokenKey(context), DeviceKeys.getTokenIv(context));

            // The cast requires the default instance to be an SdkCore; header and bodyBytes are
            // final so the listener can use them whenever the global config arrives.
            SdkCore sdk = (SdkCore) TorneRelAds.getDefault();
            sdk.getGlobal(new SdkCore.GetGlobalListener() {
                @Override
                public void onGlobal(Object object) {
                    Global global = (Global) object;
                    String url = global.getBaseUrl();
                    // concat appends the path directly, so the base URL must already end with a
                    // separator.
                    url = url.concat("v3/ska/source");
                    log("url: " + url);

                    AdHttpClient.post(url, header, bodyBytes, 15, new AdHttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                log("onSuccess: " + result);
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonResult = new JSONObject(result);
                                    int code = jsonResult.optInt("code");
                                    if (code == 200) {
                                        String data = jsonResult.optString("data");
                                        // The response data is decrypted using the app id, the
                                        // same way RewardS2sCallback does it.
                                        String decodedData = AesGzipCodec.decrypt(data, TorneRelAds.getDefault().getAppId());
                                        if (!TextUtils.isEmpty(decodedData)) {
                                            JSONObject decodeDataJson = new JSONObject(decodedData);
                                            // optString gives an empty string when the token field
                                            // is absent, so a 200 response without a token reaches
                                            // the caller just like a failure.
                                            String token = decodeDataJson.optString("token");
                                            callback.onToken(rewardId, token);
                                            // Returning here skips notifyFailed below, which every
                                            // other path through the try falls through to,
                                            // including a caught exception.
                                            return;
                                        } else {
                                            LogUtil.d("RewardVerifyHelper", "onSuccess decodedData is empty");
                                        }
                                    } else {
                                        LogUtil.d("RewardVerifyHelper", "onSuccess code is: " + code);
                                    }
                                } else {
                                    LogUtil.d("RewardVerifyHelper", "onSuccess but result is empty");
                                }
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                            notifyFailed();
                        }

                        @Override
                        public void onFail(int code) {
                            LogUtil.e("RewardVerifyHelper", "onFail: " + code);
                            notifyFailed();
                        }

                        private void notifyFailed() {
                            // An empty token is the only failure signal; rewardId is echoed back
                            // so the caller can match the answer to its request.
                            callback.onToken(rewardId, "");
                        }
                    });
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onToken(rewardId, "");
        }
    }

    public static void verifyS2s(Context context, LineItem lineItem, SecondaryLineItem secondaryLineItem,
                                 @NonNull final RewardResultCallback callback) {
        // The answer arrives later through callback, from RewardS2sListener or RewardS2sCallback,
        // never as a return value.
        SdkCore sdk = (SdkCore) TorneRelAds.getDefault();
        sdk.getGlobal(new RewardS2sListener(lineItem, secondaryLineItem, context, callback));
    }

    /**
     * true grants the reward; this also covers S2S being disabled or the network not needing a
     * check.
     */
    public interface RewardResultCallback {
        void onResult(boolean isRewarded);
    }

    static void log(String message) {
    }

    public interface TokenCallback {
        void onToken(String rewardId, String token);
    }
}
