/*
 * Reads the config JSON once, at construction: base_url with a trailing slash ensured, and the s2s
 * object as an S2sConfig.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import org.json.JSONObject;

/**
 * The SDK's ad config, as the ad server sends it.
 */
public class Global {

    private final String baseUrl;
    private final S2sConfig s2sConfig;

    public Global(JSONObject json) {
        String url = json.optString("base_url");
        // A base ending in "/api" becomes "/api/", while one already ending in "/api/" is kept as
        // it is.
        baseUrl = url.endsWith("/") ? url : url + "/";
        JSONObject s2s = json.optJSONObject("s2s");
        s2sConfig = new S2sConfig(s2s != null ? s2s : new JSONObject());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public S2sConfig getS2sConfig() {
        return s2sConfig;
    }
}
