/*
 * Stand-in, not the mediation ad SDK: the callbacks of an interstitial (also full-screen video).
 */
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdClicked(ATAdInfo entity);

    void onInterstitialAdShow(ATAdInfo entity);

    void onInterstitialAdClose(ATAdInfo entity);

    void onInterstitialAdVideoEnd(ATAdInfo entity);

    void onInterstitialAdVideoError(AdError adError);

    void onInterstitialAdVideoStart(ATAdInfo entity);
}
