/*
 * Keeps one full-screen video interstitial per placement key A, B and C loading in the background,
 * and plays whichever ready one reports the highest ecpm. loadAdResoures builds the three
 * instances, and each constructor starts a load; showFullVideoAd polls them through checkIsReady
 * and passes the caller's callback to the winner's showAd. The SDK listener updates isLoading,
 * isReady and ecpm, and after a close or a playback error it reports through the saved callback
 * and starts the next load.
 */
package demo.topon;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class FullVideoAd {
    /**
     * Static registry shared by all instances, filled by loadAdResoures and scanned by
     * showFullVideoAd.
     */
    private static Map<String, FullVideoAd>         fullVideoMap = new HashMap<>();
    private String                                  TAG = "FullVideoAd::";
    private ATInterstitial                          mFullVideoAd;
    public String                                   placementId = null;
    public double                                   ecpm = 0.0;
    private boolean                                 isLoading = false;
    private boolean                                 isReady = false;
    /**
     * Callback from the most recent showAd; the close and video-error listeners report to it.
     */
    private SyAdManager.CallBack                    videoFunc;

    public FullVideoAd(String id) {
        placementId = id;
        loadFullVideolAd();
    }

    /**
     * Returns the cached flag; when it is false this also starts a load, which loadFullVideolAd
     * ignores while a request is already in flight.
     */
    public Boolean checkIsReady() {
        if (isReady) {
            return true;
        } else {
            loadFullVideolAd();
        }
        return false;
    }

    public void showAd(SyAdManager.CallBack func) {
        SyAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mFullVideoAd.isAdReady()) {
                        // isReady is cleared before show so a later scan cannot pick this instance
                        // while it plays; the close listener starts the next load.
                        isReady = false;
                        videoFunc = func;
                        mFullVideoAd.show(SyAdManager.mActivity);
                    } else {
                        // The SDK holds no ad any more (for example, it expired): step aside and load again.
                        isReady = false;
                        loadFullVideolAd();
                        func.onPlayComplete("failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    func.onPlayComplete("failed");
                }
            }
        });
    }

    public void loadFullVideolAd() {
         // isLoading blocks overlapping requests; only the loaded and load-failed callbacks clear
         // it.
         if (isLoading) {
             return;
         }
         isLoading = true;
         // Each load replaces the field with a fresh ATInterstitial, and the listener reads
         // mFullVideoAd when it is called back, so it queries the newest object.
         mFullVideoAd = new ATInterstitial(SyAdManager.mActivity, placementId);
         mFullVideoAd.setAdListener(new ATInterstitialListener() {
             //Callback when an Ad is loaded successfully.
             @Override
             public void onInterstitialAdLoaded() {
                 isReady = true;
                 isLoading = false;
                 // Stores the top ad's ecpm, the value that showFullVideoAd compares across
                 // placements.
                 ecpm = mFullVideoAd.checkAdStatus().getATTopAdInfo().getEcpm();
                 Log.d(TAG, "onFullVideoAdLoaded ecpm: " + ecpm + " placementId: " + placementId);
             }
             //Callback when an Ad failed to be loaded.
             @Override
             public void onInterstitialAdLoadFail(AdError adError) {
                 isLoading = false;
                 Log.d(TAG, "onFullVideoLoadFail error:" + adError.getCode() + " placementId: "+ placementId);
             }
             //Callback when an Ad is clicked.
             @Override
             public void onInterstitialAdClicked(ATAdInfo entity) {}
             //Callback when an Ad is shown.
             @Override
             public void onInterstitialAdShow(ATAdInfo entity) {
                 double ecpm = entity.getEcpm();
                 SyAdManager.uploadData("ECPM", SyAdManager.FULL_VIDEO, ecpm);
                 Log.d(TAG, "onFullVideoAdShow ecpm: " + ecpm + " placementId: " + placementId);
             }
             //Callback when an Ad is closed.
             @Override
             public void onInterstitialAdClose(ATAdInfo entity) {
                 // Reports success on close whether or not the video reached its end, then
                 // preloads the next ad.
                 videoFunc.onPlayComplete("success");
                 loadFullVideolAd();
             }
             //Callback when an the VideoAd played completely.
             @Override
             public void onInterstitialAdVideoEnd(ATAdInfo entity) {}
             //Callback when an Ad is shown but failed to play.
             @Override
             public void onInterstitialAdVideoError(AdError adError) {
                 videoFunc.onPlayComplete("failed");
                 loadFullVideolAd();
             }
             //Callback when the video plays.
             @Override
             public void onInterstitialAdVideoStart(ATAdInfo entity) {}
         });
         mFullVideoAd.load();
    }

    public static void loadAdResoures() {
        fullVideoMap.put("A", new FullVideoAd(SyAdManager.fullVideoId("A")));
        fullVideoMap.put("B", new FullVideoAd(SyAdManager.fullVideoId("B")));
        fullVideoMap.put("C", new FullVideoAd(SyAdManager.fullVideoId("C")));
    }

    public static void showFullVideoAd(SyAdManager.CallBack func) {
        double ecpm = 0;
        FullVideoAd ad = null;
        // Keeps the strictly highest ecpm: with A=1.5, B=2.0 and C=0 it picks B; a ready ad with
        // ecpm 0 is never chosen, and on a tie the key seen first in HashMap order wins.
        for (String key:fullVideoMap.keySet()) {
            FullVideoAd tmp = fullVideoMap.get(key);
            if (tmp.checkIsReady() && ecpm < tmp.ecpm) {
                ad = tmp;
                ecpm = tmp.ecpm;
            }
        }
        if (ad == null) {
            // With no ready ad the caller still gets its one completion call, with "failed".
            func.onPlayComplete("failed");
        } else {
            ad.showAd(func);
        }
    }

}
