/*
 * Stand-in, not the mediation ad SDK: an interstitial or full-screen video placement. It fills as
 * com.anythink.standin.AdControl says; once shown, AdControl acts as the viewer.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.standin.AdControl;

public class ATInterstitial {

    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo cached;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdControl.load(placementId, info -> {
            cached = info;
            listener.onInterstitialAdLoaded();
        }, error -> listener.onInterstitialAdLoadFail(error));
    }

    public boolean isAdReady() {
        return cached != null && !AdControl.expired(cached);
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(cached);
    }

    public void show(Activity activity) {
        final ATAdInfo info = cached;
        if (!isAdReady()) {
            return;
        }
        cached = null;
        AdControl.shown(placementId, new AdControl.Viewer() {
            @Override
            public void watchToEnd() {
                listener.onInterstitialAdVideoEnd(info);
            }

            @Override
            public void click() {
                listener.onInterstitialAdClicked(info);
            }

            @Override
            public void close() {
                listener.onInterstitialAdClose(info);
            }

            @Override
            public void failPlay() {
                listener.onInterstitialAdVideoError(new AdError("4005", "video failed to play"));
            }
        });
        AdControl.post(() -> {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
        });
    }
}
