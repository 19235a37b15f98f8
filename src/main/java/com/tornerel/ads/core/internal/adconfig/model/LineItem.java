/*
 * Immutable ad placement record holding the network, line item id, the network's ad unit id and
 * the rewarded video view id; the tests vary only the view id to get confirmed or refused S2S
 * checks.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import com.tornerel.ads.core.api.model.Network;

public class LineItem {

    private final Network network;
    private final String lineItemId;
    private final String networkAdUnitId;
    // Rewarded video view id, the key of the S2S reward check
    private final String rwvvId;

    public LineItem(Network network, String lineItemId, String networkAdUnitId, String rwvvId) {
        this.network = network;
        this.lineItemId = lineItemId;
        this.networkAdUnitId = networkAdUnitId;
        this.rwvvId = rwvvId;
    }

    public Network getNetwork() {
        return network;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    public String getNetworkAdUnitId() {
        return networkAdUnitId;
    }

    public String getRWVVID() {
        return rwvvId;
    }
}
