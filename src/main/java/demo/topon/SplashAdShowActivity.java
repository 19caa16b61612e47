/*
 * A full-screen activity that loads a splash ad, shows it in a layout container, and finishes
 * itself when the ad is dismissed or fails to load. The ATSplashAd is built in onCreate with this
 * activity as its listener, an extra mediation request info and a 5000 timeout, so load results
 * arrive through the callbacks below. Both exit paths go through jumpToMainActivity, which acts at
 * most once and re-arms SyAdManager's splash trigger.
 */
package demo.topon;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.fkccca.sy.R;

import demo.game.DataUpload;
import demo.game.SDKConfig;

import java.util.HashMap;
import java.util.Map;

public class SplashAdShowActivity extends Activity implements ATSplashAdListener {


    private String TAG = "SplashAd::";

    ATSplashAd splashAd;
    FrameLayout container;

    /**
     * Guards jumpToMainActivity so finishing and re-arming happen at most once, even if both the
     * dismiss and error callbacks fire.
     */
    boolean hasHandleJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);

        container = findViewById(R.id.splash_ad_container);

        String splashPlacementId = SyAdManager.splashId();
        // Mediation request info built from SDKConfig ids, tagged with the splash placement id as
        // its ad source id, and passed to the splash ad constructor.
        ATMediationRequestInfo ttInfo = new TTATRequestInfo(SDKConfig.tt_id, SDKConfig.tt_splashId, false);
        ttInfo.setAdSourceId(splashPlacementId);

        splashAd = new ATSplashAd(this, splashPlacementId, ttInfo, this, 5000);
        //Get screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        //Set media view size, which should be set according to the screen size.
        Map<String, Object> localMap = new HashMap<>();
        // Passes the screen's pixel width and height as local extras for the size of the ad view.
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        splashAd.setLocalExtra(localMap);

        // Shows at once if an ad is already cached; otherwise it loads, and onAdLoaded shows the
        // ad.
        if (splashAd.isAdReady()) {
            splashAd.show(this, container);
        } else {
            splashAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded() {
        Log.d(TAG, "onAdLoaded---------");
        splashAd.show(this, container);
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.d(TAG, "onNoAdError---------:" + adError.printStackTrace());
        jumpToMainActivity();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        // Uploads the shown ad's eCPM under the SPLASH type.
        SyAdManager.uploadData("ECPM",SyAdManager.SPLASH,atAdInfo.getEcpm());
        //更新分层数据
        DataUpload.UserAdEcpm("splash");
        Log.d(TAG, "onAdShow:\n" + atAdInfo.toString());
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo) {
        jumpToMainActivity();
    }

    public void jumpToMainActivity(){
        if (hasHandleJump == false){
            hasHandleJump = true;
            this.finish();
            // resetShowSplashAd restarts the pause timer and sets the flag, so a later resume
            // after a long gap shows the splash again.
            SyAdManager.resetShowSplashAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            // Releases the SDK splash object when the activity is destroyed.
            splashAd.onDestory();
        }
    }
}
