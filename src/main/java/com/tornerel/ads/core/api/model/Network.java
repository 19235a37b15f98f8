/*
 * Lists the ad networks with fixed ids 1 to 6; the S2S config names networks by these ids as text,
 * as the tests list "5" for PANGLE.
 */
package com.tornerel.ads.core.api.model;

/**
 * Ad networks, each with its numeric id. MOBRAIN is a mediation network: its line items
 * carry a {@link SecondaryLineItem} of the inner network that served the ad.
 */
public enum Network {
    ADMOB(1),
    FACEBOOK(2),
    UNITY(3),
    APPLOVIN(4),
    PANGLE(5),
    MOBRAIN(6);

    private final int networkId;

    Network(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }
}
