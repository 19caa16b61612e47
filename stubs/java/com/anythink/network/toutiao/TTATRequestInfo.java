/*
 * Stand-in, not the mediation ad SDK: the request of the Toutiao (Pangle) network for a splash.
 */
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {

    private final String appId;
    private final String slotId;

    public TTATRequestInfo(String appId, String slotId, boolean personalized) {
        this.appId = appId;
        this.slotId = slotId;
    }

    @Override
    public String toString() {
        return "TTATRequestInfo{appId=" + appId + ", slotId=" + slotId + ", adSourceId=" + adSourceId + "}";
    }
}
