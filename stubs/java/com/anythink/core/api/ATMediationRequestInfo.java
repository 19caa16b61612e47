/*
 * Stand-in, not the mediation ad SDK: a network's own request, used for a splash placement.
 */
package com.anythink.core.api;

public class ATMediationRequestInfo {

    protected String adSourceId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
