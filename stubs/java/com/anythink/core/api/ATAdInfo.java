/*
 * Stand-in, not the mediation ad SDK: what a filled ad tells about itself.
 */
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;
    private final double ecpm;
    private final int networkFirmId;
    private final String networkPlacementId;

    public ATAdInfo(String placementId, double ecpm, int networkFirmId, String networkPlacementId) {
        this.placementId = placementId;
        this.ecpm = ecpm;
        this.networkFirmId = networkFirmId;
        this.networkPlacementId = networkPlacementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + placementId + ", ecpm=" + ecpm + ", networkFirmId=" + networkFirmId
                + ", networkPlacementId=" + networkPlacementId + "}";
    }
}
