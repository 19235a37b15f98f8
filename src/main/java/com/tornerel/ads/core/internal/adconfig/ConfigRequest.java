/*
 * Posts the app id and package name to the configured server's v3/config through AdHttpClient.
 * Then, on the worker thread, it accepts the answer only if its JSON envelope has code 200 and its
 * data decrypts under the app id, and passes the resulting Global to the listener.
 */
package com.tornerel.ads.core.internal.adconfig;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.http.AdHttpClient;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;
import com.tornerel.ads.core.internal.utils.TextCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad config request, and the parameters that every request to the ad server carries.
 */
public final class ConfigRequest {

    private static final String TAG = "ConfigRequest";
    // Points the SDK at another ad server, such as a stand-in on this machine
    public static final String SERVER_PROPERTY = "tornerel.ads.server";
    private static final String DEFAULT_SERVER = "https://sdk.tornerel.com/";

    private ConfigRequest() {
    }

    /**
     * Throws NullPointerException when TorneRelAds.init has not run, because getDefault is still
     * null.
     */
    public static void addCommonParams(Context context, JSONObject body) throws JSONException {
        body.put("app_id", TorneRelAds.getDefault().getAppId());
        body.put("pkg", context.getPackageName());
    }

    /**
     * Posts the common parameters to {@code <server>v3/config}; the listener gets the
     * {@link Global} of the answer, and nothing when the request fails.
     */
    public static void load(Context context, final SdkCore.GetGlobalListener listener) {
        try {
            JSONObject body = new JSONObject();
            addCommonParams(context, body);
            // Read back from the body so the answer is decrypted with exactly the id that was
            // sent.
            final String appId = body.getString("app_id");
            Map<String, String> header = new HashMap<>();
            header.put("Accept-Encoding", "gzip");
            // The property is read on every load, so it must be set before the first config
            // request. It must also end with a slash, because "v3/config" is appended directly to
            // it.
            String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).concat("v3/config");
            // The config body goes out as plain UTF-8 JSON; 15 is seconds, applied to both connect
            // and read.
            AdHttpClient.post(url, header, TextCodec.toBytes(body.toString(), "UTF-8"), 15,
                    new AdHttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Global global = null;
                            try {
                                JSONObject json = new JSONObject(result);
                                // The envelope's code is separate from the HTTP status, which
                                // AdHttpClient already required to be 200; any other code, or data
                                // that won't decrypt, leaves global null.
                                String data = json.optInt("code") == 200
                                        ? AesGzipCodec.decrypt(json.optString("data"), appId) : null;
                                if (data != null) {
                                    global = new Global(new JSONObject(data));
                                }
                            } catch (JSONException e) {
                                LogUtil.e(TAG, "config answer unreadable: " + e);
                            }
                            if (global == null) {
                                LogUtil.e(TAG, "config refused: " + result);
                                return;
                            }
                            // Runs on AdHttpClient's worker thread, not the caller's.
                            listener.onGlobal(global);
                        }

                        @Override
                        public void onFail(int code) {
                            LogUtil.e(TAG, "config request failed: " + code);
                        }
                    });
        } catch (JSONException e) {
            LogUtil.e(TAG, "config request not sent: " + e);
        }
    }
}
