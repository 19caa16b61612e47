/*
 * Shows a native ad as a view pinned to the bottom of the activity, choosing among placements A, B
 * and C by highest ecpm. Each instance sets up its layout parameters and ATNative in init, and on
 * every successful load it renders the ad into one reusable ATNativeAdView through
 * NativeDemoRender. showNativeAd records the chosen instance in the static nativeAd and ignores
 * further calls until hideNativeAd clears it; hiding removes the view from its parent and requests
 * a fresh ad. The ad's close button reaches hideAd through the dislike listener.
 */
package demo.topon;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

import demo.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class NativeExpress {
    /**
     * Static registry of all three placements.
     */
    private static Map<String, NativeExpress>   nativeMap = new HashMap<>();
    /**
     * The instance currently on screen, or null; while it is set, showNativeAd does nothing.
     */
    private static NativeExpress                nativeAd = null;
    private String                              TAG = "NativeAd::";
    private ATNative                            atNatives;
    private FrameLayout.LayoutParams mParams;
    /**
     * Created once in init and reused for every load; each new ad is rendered into this same view.
     */
    private ATNativeAdView anyThinkNativeAdView;
    /**
     * Only one NativeAd is held at a time; the previous one is destroyed before this field is
     * overwritten.
     */
    private NativeAd mNativeAd;
    final NativeDemoRender anyThinkRender = new NativeDemoRender(MainActivity.m_mainActivity);
    public String                               placementId = null;
    private boolean                             isLoading = false;
    public double                               ecpm = 0.0;
    private boolean                             isReady = false;

    public NativeExpress(String id) {
        placementId = id;
        init();
    }

    public Boolean checkIsReady() {
        Log.d(TAG, "checkIsReady :" + isReady + " placementId:" + placementId);
        if (isReady) {
            return true;
        } else {
            loadNativeAd();
        }
        return false;
    }

    public void showAd() {
        SyAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (anyThinkNativeAdView != null) {
                    try {
                        isReady = false;
                        // Adds the view straight to the activity's content root with mParams, so
                        // it overlays the bottom of the screen.
                        SyAdManager.mActivity.addContentView(anyThinkNativeAdView, mParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "showAd Exception  " + e);
                    }
                } else {
                    Log.d(TAG, "showAd anyThinkNativeAdView is null");
                }
            }
        });
    }

    public void hideAd() {
        SyAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (anyThinkNativeAdView != null) {
                    // Only an attached view has a parent; when it has none, nothing is removed and
                    // no reload is started.
                    ViewGroup parentView = (ViewGroup) anyThinkNativeAdView.getParent();
                    if (parentView != null) {
                        parentView.removeView(anyThinkNativeAdView);
                        loadNativeAd();
                    } else {
                        Log.d(TAG, "hideAd parentView is null");
                    }
                }
            }
        });
    }

    private void init() {
        // Full width with bottom gravity, and the height is set below to 300 dp: at density 2.75
        // that gives (int)(300 * 2.75) = 825 px.
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.gravity =  Gravity.BOTTOM;
        WindowManager wm = (WindowManager) MainActivity.m_mainActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;
        mParams.height = (int) (300 * density);

        if (anyThinkNativeAdView == null) {
            // Built from the application context, while the ATNative below takes the activity.
            anyThinkNativeAdView = new ATNativeAdView(MainActivity.m_mainActivity.getApplicationContext());
        }
        if (atNatives == null) {
            atNatives = new ATNative(MainActivity.m_mainActivity, placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    isLoading = false;
                    NativeAd nativeAd = atNatives.getNativeAd();
                    // When getNativeAd yields null, isReady keeps its previous value and the view
                    // is left unchanged.
                    if (nativeAd != null) {
                        // Set before rendering; a render exception clears it again.
                        isReady = true;
                        if (mNativeAd != null) {
                            mNativeAd.destory();
                        }
                        mNativeAd = nativeAd;
                        ecpm = mNativeAd.getAdInfo().getEcpm();
                        // Listeners are attached to the new ad before render and prepare, so
                        // impressions and close clicks from this ad are captured.
                        nativeEventListener();
                        try {
                            mNativeAd.renderAdView(anyThinkNativeAdView, anyThinkRender);
                            anyThinkNativeAdView.setVisibility(View.VISIBLE);
                            // prepare registers the renderer's click view with the SDK after
                            // render has filled the view.
                            mNativeAd.prepare(anyThinkNativeAdView, anyThinkRender.getClickView(), null);
                            Log.d(TAG, "onNativeAdLoaded success ecpm: " + ecpm + " placementId: " + placementId + " isReady:" + isReady);
                        } catch (Exception e) {
                            isReady = false;
                            Log.d(TAG, "onNativeAdLoaded success Exception: " + e + " placementId: " + placementId);
                        }
                    } else {
                        Log.d(TAG, "onNativeAdLoaded  mNativeAd is null placementId: " + placementId);
                    }
                }
                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.d(TAG, "onNativeAdLoadFail" + adError.getFullErrorInfo() + " placementId: " + placementId);
                    isLoading = false;
                }
            });
        }
        loadNativeAd();
    }

    public void loadNativeAd(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (atNatives != null) {
            Log.i(TAG, "loadNativeAd placementId: " + placementId);
            // Sizes go to the request as local extras keyed key_width and key_height; the height
            // sent is 0, while the view shown is 300 dp tall from init.
            int width = SyAdManager.getDevicesWidth();
            int height = 0;
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", width);
            localMap.put("key_height", height);
            atNatives.setLocalExtra(localMap);
            atNatives.makeAdRequest();
        } else {
            Log.i(TAG, "loadNativeAd atNatives is null placementId: " + placementId);
        }
    }

    private void nativeEventListener() {
        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                // Reports the ecpm stored at load time, not the value in atAdInfo.
                SyAdManager.uploadData("ECPM", SyAdManager.NATIVE, ecpm);
            }
            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {}
            @Override
            public void onAdVideoStart(ATNativeAdView view) {}
            @Override
            public void onAdVideoEnd(ATNativeAdView view) {}
            @Override
            public void onAdVideoProgress(ATNativeAdView view, int i) {}
        });
        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                // Hides only this instance; the static nativeAd still refers to it until
                // hideNativeAd runs, so showNativeAd stays blocked until then.
                hideAd();
            }
        });
    }

    public static void loadAdResoures() {
        nativeMap.put("A", new NativeExpress(SyAdManager.nativeId("A")));
        nativeMap.put("B", new NativeExpress(SyAdManager.nativeId("B")));
        nativeMap.put("C", new NativeExpress(SyAdManager.nativeId("C")));
    }

    public static void showNativeAd() {
        if (nativeAd != null) {
            return;
        }
        double ecpm = 0;
        NativeExpress ad = null;
        for (String key: nativeMap.keySet()) {
            NativeExpress tmp = nativeMap.get(key);
            // Same strict highest-ecpm scan as the other ad types; a ready placement with ecpm 0
            // is never shown.
            if (tmp.checkIsReady() && ecpm < tmp.ecpm) {
                ad = tmp;
                ecpm = tmp.ecpm;
            }
        }
        if (ad == null) {
            return;
        }
        nativeAd = ad;
        nativeAd.showAd();
    }

    public static void hideNativeAd() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.hideAd();
        // Cleared right after hideAd is queued, which runs later on the UI thread; the next
        // showNativeAd may then pick any ready placement.
        nativeAd = null;
    }

}
