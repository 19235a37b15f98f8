/*
 * Reads the s2s object once. A missing disabled key means enabled, and a missing or non-array
 * networks key gives an empty list, which is also the result when Global has no s2s object at all.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server-to-server reward check: its switch, and the ids of the networks that need it.
 */
public class S2sConfig {

    private final boolean disabled;
    private final List<String> networks = new ArrayList<>();

    public S2sConfig(JSONObject json) {
        disabled = json.optBoolean("disabled");
        JSONArray ids = json.optJSONArray("networks");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            networks.add(ids.optString(i));
        }
    }

    public boolean isDisabled() {
        return disabled;
    }

    public List<String> getNetworks() {
        return networks;
    }
}
