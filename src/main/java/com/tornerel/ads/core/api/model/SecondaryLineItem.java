/*
 * Immutable record of the inner network, its eCPM and its ad unit id; nothing is checked, so
 * network may be null, as one test builds it for an unknown inner network.
 */
package com.tornerel.ads.core.api.model;

/**
 * The inner network's line item of an ad served through the MOBRAIN mediation.
 */
public class SecondaryLineItem {

    private final Network network;
    private final double eCPM;
    private final String adUnitId;

    public SecondaryLineItem(Network network, double eCPM, String adUnitId) {
        this.network = network;
        this.eCPM = eCPM;
        this.adUnitId = adUnitId;
    }

    public Network getNetwork() {
        return network;
    }

    public double geteCPM() {
        return eCPM;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
