/*
 * Implements the SDK instance: keeps the application context and app id, and caches the first
 * Global that ConfigRequest delivers in a volatile field. Once a config is held, getGlobal answers
 * at once on the caller's thread. Before that, every call starts its own load, and its listener
 * runs later on the HTTP thread, or never if the load fails.
 */
package com.tornerel.ads.core.internal.adcore;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.Global;

public class SdkCore extends TorneRelAds {

    private final Context context;
    private final String appId;
    private volatile Global global;

    public SdkCore(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public interface GetGlobalListener {
        void onGlobal(Object global);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * Hands over the ad config: the one held, or else the one loaded from the ad server.
     */
    public void getGlobal(final GetGlobalListener listener) {
        Global held = global;
        if (held != null) {
            listener.onGlobal(held);
            return;
        }
        ConfigRequest.load(context, new GetGlobalListener() {
            @Override
            public void onGlobal(Object loaded) {
                global = (Global) loaded;
                listener.onGlobal(loaded);
            }
        });
    }
}
