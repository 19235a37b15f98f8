/*
 * Wraps the InteractionType enum, ids 0 to 3, that a reward token request is given; the tests pass
 * DOWNLOAD and UNKNOWN.
 */
package com.tornerel.ads.core.api.tracker.contentinfo;

public class AdContentInfo {

    /**
     * What a click on the ad does.
     */
    public enum InteractionType {
        UNKNOWN(0),
        BROWSER(1),
        DOWNLOAD(2),
        DEEPLINK(3);

        private final int id;

        InteractionType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
