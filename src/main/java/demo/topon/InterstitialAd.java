/*
 * Keeps one interstitial per placement key A, B and C loading in the background, and shows
 * whichever ready one reports the highest ecpm. It follows the same load, poll and show cycle as
 * the full video ad but takes no callback: showInterstitialAd returns silently when nothing is
 * ready, and showAd reports no result on failure. The SDK listener maintains isLoading, isReady
 * and ecpm, sends ecpm to SyAdManager.uploadData on show, and starts the next load when the ad
 * closes.
 */
package demo.topon;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd {
    /**
     * Shared by all instances and filled by loadAdResoures.
     */
    private static Map<String, InterstitialAd>      interstitialMap = new HashMap<>();
    private String                                  TAG = "InterstitialAd::";
    private ATInterstitial                          mInterstitialAd;
    public String                                   placementId = null;
    public double                                   ecpm = 0.0;
    private boolean                                 isLoading = false;
    private boolean                                 isReady = false;

    public InterstitialAd(String id) {
        placementId = id;
        loadInterstitialAd();
    }

    /**
     * A placement that is not ready is asked to load, so each scan by showInterstitialAd also
     * retries placements whose last load failed.
     */
    public Boolean checkIsReady() {
        if (isReady) {
            return true;
        } else {
            loadInterstitialAd();
        }
        return false;
    }

    public void showAd() {
        SyAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks the SDK directly, because isReady only reflects the last load callback.
                    if (mInterstitialAd.isAdReady()) {
                        isReady = false;
                        mInterstitialAd.show(SyAdManager.mActivity);
                    } else {
                        // With nothing to show, the flag is cleared and a reload begins, and the
                        // call returns without telling the caller.
                        isReady = false;
                        loadInterstitialAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadInterstitialAd() {
        // A request already in flight makes this a no-op; only the loaded and load-failed
        // callbacks clear isLoading.
        if (isLoading) {
            return;
        }
        isLoading = true;
        mInterstitialAd = new ATInterstitial(SyAdManager.mActivity, placementId);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            //Callback when an Ad is loaded successfully.
            @Override
            public void onInterstitialAdLoaded() {
                isLoading = false;
                isReady = true;
                ecpm = mInterstitialAd.checkAdStatus().getATTopAdInfo().getEcpm();
                Log.d(TAG, "onInterstitialAdLoaded ecpm: " + ecpm + " placementId: " + placementId);
            }
            //Callback when an Ad failed to be loaded.
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                isLoading = false;
                Log.d(TAG, "error:" +adError.getCode() + " placementId: "+ placementId);
            }
            //Callback when an Ad is clicked.
            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {}
            //Callback when an Ad is shown.
            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.d(TAG, "onInterstitialAdShow ecpm: " + entity.getEcpm() + " placementId: " + placementId);
                SyAdManager.uploadData("ECPM", SyAdManager.INTERSTITIAL, entity.getEcpm());
            }
            //Callback when an Ad is closed.
            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // Preloading on close keeps the placement ready for the next showInterstitialAd; a
                // video error starts no reload.
                loadInterstitialAd();
            }
            //Callback when an the VideoAd played completely.
            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {}
            //Callback when an Ad is shown but failed to play.
            @Override
            public void onInterstitialAdVideoError(AdError adError) {}
            //Callback when the video plays.
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {}
        });
        mInterstitialAd.load();
    }

    public static void loadAdResoures() {
        interstitialMap.put("A", new InterstitialAd(SyAdManager.interstitialId("A")));
        interstitialMap.put("B", new InterstitialAd(SyAdManager.interstitialId("B")));
        interstitialMap.put("C", new InterstitialAd(SyAdManager.interstitialId("C")));
    }

    public static void showInterstitialAd() {
        double ecpm = 0;
        InterstitialAd ad = null;
        for (String key: interstitialMap.keySet()) {
            InterstitialAd tmp = interstitialMap.get(key);
            // Strict comparison starting from 0: with ecpm A=0.8, B=1.2 and C=1.2 the result is B
            // or C depending on HashMap iteration order, and an ecpm of 0 never qualifies.
            if (tmp.checkIsReady() && ecpm < tmp.ecpm) {
                ad = tmp;
                ecpm = tmp.ecpm;
            }
        }
        if (ad == null) {
            return;
        }
        ad.showAd();
    }

}
