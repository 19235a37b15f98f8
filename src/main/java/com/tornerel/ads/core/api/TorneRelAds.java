/*
 * Keeps the one SDK instance of the process: init builds a new SdkCore and replaces any earlier
 * one, and getDefault gives that instance to internal callers such as ConfigRequest, which read
 * the app id from it.
 */
package com.tornerel.ads.core.api;

import android.content.Context;

import com.tornerel.ads.core.internal.adcore.SdkCore;

/**
 * The SDK's entry: the app starts it once with {@link #init(Context, String)}.
 */
public abstract class TorneRelAds {

    private static volatile TorneRelAds sDefault;

    public static void init(Context context, String appId) {
        sDefault = new SdkCore(context.getApplicationContext(), appId);
    }

    /**
     * The SDK that {@link #init(Context, String)} started, or null before it.
     */
    public static TorneRelAds getDefault() {
        return sDefault;
    }

    public abstract String getAppId();
}
