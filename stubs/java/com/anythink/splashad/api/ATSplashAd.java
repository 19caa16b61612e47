/*
 * Stand-in, not the mediation ad SDK: a splash placement. It fills as
 * com.anythink.standin.AdControl says; shown, it puts a plain ad view into the container, and
 * AdControl acts as the viewer (watching to the end or closing dismisses it).
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.standin.AdControl;

import java.util.Map;

public class ATSplashAd {

    private final String placementId;
    private final ATSplashAdListener listener;
    private ATAdInfo cached;
    private AdControl.Viewer viewer;

    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashAdListener listener, int fetchTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** The extras go to the ad networks, and the stand-in has none. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return cached != null;
    }

    public void loadAd() {
        AdControl.load(placementId, info -> {
            cached = info;
            listener.onAdLoaded();
        }, listener::onNoAdError);
    }

    public void show(Activity activity, ViewGroup container) {
        final ATAdInfo info = cached;
        if (info == null) {
            return;
        }
        cached = null;
        TextView adView = new TextView(activity);
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(0, 90, 160));
        adView.setGravity(Gravity.CENTER);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewer = new AdControl.Viewer() {
            @Override
            public void watchToEnd() {
                AdControl.gone(this);
                listener.onAdDismiss(info);
            }

            @Override
            public void click() {
                listener.onAdClick(info);
            }

            @Override
            public void close() {
                listener.onAdDismiss(info);
            }
        };
        AdControl.shown(placementId, viewer);
        listener.onAdShow(info);
    }

    public void onDestory() {
        AdControl.gone(viewer);
    }
}
