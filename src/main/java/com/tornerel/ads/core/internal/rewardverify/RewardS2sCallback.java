/*
 * Turns the server's answer to one reward S2S verification request into a true/false result on the
 * owning listener's callback. A code-200 response whose decrypted data has status true grants the
 * reward. Status false schedules an S2sRetryTask on the main thread, which sends the same request
 * again through RewardS2sListener.requestRewardS2s. Every other outcome denies the reward. The
 * static RewardVerifyHelper.retryCount is shared with S2sRetryTask and is reset to 0 whenever a
 * final result is delivered.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.http.AdHttpClient;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;

import java.util.Map;

import org.json.JSONObject;

class RewardS2sCallback implements AdHttpClient.ResponseCallback {

    /**
     * The listener that owns the result callback and the request method; header, body and url are
     * kept only so a retry can resend the identical request.
     */
    final RewardS2sListener listener;
    final Map header;
    final byte[] bodyBytes;
    final String url;

    RewardS2sCallback(RewardS2sListener listener, Map header, byte[] bodyBytes, String url) {
        this.listener = listener;
        this.header = header;
        this.bodyBytes = bodyBytes;
        this.url = url;
    }

    @Override
    public void onSuccess(String result) {
        try {
            RewardVerifyHelper.log("onSuccess: " + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonResult = new JSONObject(result);
                int code = jsonResult.optInt("code");
                if (code == 200) {
                    String data = jsonResult.optString("data");
                    // The data field is decrypted using the app id; a missing data field reaches
                    // decrypt as an empty string from optString.
                    String decodedData = AesGzipCodec.decrypt(data, TorneRelAds.getDefault().getAppId());
                    if (!TextUtils.isEmpty(decodedData)) {
                        JSONObject decodeDataJson = new JSONObject(decodedData);
                        boolean status = decodeDataJson.optBoolean("status");
                        if (status) {
                            RewardVerifyHelper.retryCount = 0;
                            LogUtil.d("RewardVerifyHelper", "S2S success, callback need reward");
                            listener.callback.onResult(true);
                        } else if (RewardVerifyHelper.retryCount <= 2) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Waits one second on the main looper; the task increments retryCount
                            // before resending.
                            handler.postDelayed(new S2sRetryTask(this), 1000);
                        } else {
                            LogUtil.d("RewardVerifyHelper", "requestRewardS2SImp, reach max retry times!");
                            notifyDenied();
                        }
                    } else {
                        LogUtil.d("RewardVerifyHelper", "onSuccess decodedData is empty");
                        notifyDenied();
                    }
                } else {
                    LogUtil.d("RewardVerifyHelper", "onSuccess code is: " + code);
                    notifyDenied();
                }
            } else {
                LogUtil.d("RewardVerifyHelper", "onSuccess but result is empty");
                notifyDenied();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            notifyDenied();
        }
    }

    @Override
    public void onFail(int responseCode) {
        LogUtil.e("RewardVerifyHelper", "onFail: " + responseCode);
        notifyDenied();
    }

    /**
     * Resets the shared count so the next verification starts its retry window from 0, then
     * reports not rewarded.
     */
    private void notifyDenied() {
        RewardVerifyHelper.retryCount = 0;
        listener.callback.onResult(false);
    }
}
