// Stand-in for the WindMill ad SDK's ad info: filled from the ad's placement id, with no bid.
package com.windmill.sdk.models;

public class AdInfo {
    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String geteCPM() {
        return "0";
    }

    public int getNetworkId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }
}
