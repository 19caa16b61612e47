/*
 * Stand-in, not the mediation ad SDK: a rewarded-video placement. It fills as
 * com.anythink.standin.AdControl says; once shown, AdControl acts as the viewer.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.standin.AdControl;

import java.util.Map;

public class ATRewardVideoAd {

    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo cached;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** The extras go to the ad networks, and the stand-in has none. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void load() {
        AdControl.load(placementId, info -> {
            cached = info;
            listener.onRewardedVideoAdLoaded();
        }, error -> listener.onRewardedVideoAdFailed(error));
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
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }

            @Override
            public void click() {
                listener.onRewardedVideoAdPlayClicked(info);
            }

            @Override
            public void close() {
                listener.onRewardedVideoAdClosed(info);
            }

            @Override
            public void failPlay() {
                listener.onRewardedVideoAdPlayFailed(new AdError("4005", "video failed to play"), info);
            }
        });
        AdControl.post(() -> listener.onRewardedVideoAdPlayStart(info));
    }
}
