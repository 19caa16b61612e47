/*
 * Stand-in, not the mediation ad SDK: a native placement. It fills as
 * com.anythink.standin.AdControl says.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.standin.AdControl;

import java.util.Map;

public class ATNative {

    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** The extras go to the ad networks, and the stand-in has none. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        AdControl.load(placementId, info -> {
            loaded = new NativeAd(placementId, info);
            listener.onNativeAdLoaded();
        }, listener::onNativeAdLoadFail);
    }

    /** The loaded ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
