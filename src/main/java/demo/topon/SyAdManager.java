/*
 * A static facade between the game and the ad classes. It holds the Activity and Context the ad
 * types use, maps slot keys to configured placement ids, and routes show requests, skipping each
 * one or answering it directly when PlatformManager.isGreen equals 1. It also forwards ad events
 * to DataUpload, CustomActionUpload and PlatformManager. initSDK runs first, then loadAdResoures
 * sets mActivity before any ad load or show; onPause and onResume together decide when the splash
 * ad reappears after the app returns from the background.
 */
package demo.topon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.anythink.core.api.ATSDK;

import demo.Utils.CommonUtils;
import demo.game.CustomActionUpload;
import demo.game.DataUpload;
import demo.game.PlatformManager;
import demo.game.SDKConfig;

import java.util.Date;

public class SyAdManager {

    //广告类型
    public static final int REWARD_VIDEO = 1;
    public static final int FULL_VIDEO = 2;
    public static final int INTERSTITIAL = 3;
    public static final int NATIVE = 4;
    public static final int SPLASH = 5;
    public static final int BANNER = 6;

    //Activity
    public static Activity mActivity;
    public static Context mContext;

    /**
     * Timestamp of the last pause or splash reset; onResume measures the background gap from it.
     */
    private static int pauseTime = 0;
    private static String TAG = "SyAdManager::";

    /***根据请求的id获取对应的广告位id****/

    //获取开屏广告id
    public static String splashId() {
        return SDKConfig.topon_splashId;
    }

    //获取视频广告id
    public static String rewardVideoId(String id) {
        // Unknown keys fall back to slot A's id, so any key string yields a placement id.
        String videoId;
        switch (id)
        {
            case "A":
                videoId = SDKConfig.topon_rewardVideoId_A;
                break;
            case "B":
                videoId = SDKConfig.topon_rewardVideoId_B;
                break;
            case "C":
                videoId = SDKConfig.topon_rewardVideoId_C;
                break;
            default:
                videoId = SDKConfig.topon_rewardVideoId_A;
                break;
        }
        return videoId;
    }

    //获取全屏视频广告id
    public static String fullVideoId(String id) {
        // Same key mapping as rewardVideoId, with unknown keys falling back to A.
        String videoId;
        switch (id)
        {
            case "A":
                videoId = SDKConfig.topon_fullVideoId_A;
                break;
            case "B":
                videoId = SDKConfig.topon_fullVideoId_B;
                break;
            case "C":
                videoId = SDKConfig.topon_fullVideoId_C;
                break;
            default:
                videoId = SDKConfig.topon_fullVideoId_A;
                break;
        }
        return videoId;
    }

    //获取插屏广告id
    public static String interstitialId(String id) {
        // Same key mapping, with unknown keys falling back to interstitial slot A.
        String interstitialId;
        switch (id)
        {
            case "A":
                interstitialId = SDKConfig.topon_InterstitialId_A;
                break;
            case "B":
                interstitialId = SDKConfig.topon_InterstitialId_B;
                break;
            case "C":
                interstitialId = SDKConfig.topon_InterstitialId_C;
                break;
            default:
                interstitialId = SDKConfig.topon_InterstitialId_A;
                break;
        }
        return interstitialId;
    }


    //获取信息流广告id
    public static String nativeId(String id) {
        // Same key mapping, with unknown keys falling back to native slot A.
        String nativeId;
        switch (id)
        {
            case "A":
                nativeId = SDKConfig.topon_NativeId_A;
                break;
            case "B":
                nativeId = SDKConfig.topon_NativeId_B;
                break;
            case "C":
                nativeId = SDKConfig.topon_NativeId_C;
                break;
            default:
                nativeId = SDKConfig.topon_NativeId_A;
                break;
        }
        return nativeId;
    }


    //初始化SDK
    public static void initSDK(Context context) {
        mContext = context;
        // Initialises the SDK with the application context, then runs the SDK's integration check
        // and turns off its network debug logging.
        ATSDK.init(mContext.getApplicationContext(), SDKConfig.topon_id, SDKConfig.topon_key);
        ATSDK.integrationChecking(mContext);
        ATSDK.setNetworkLogDebug(false);
    }

    public static void loadAdResoures(Activity activity) {
        // Must come before any ad is created, since the ad classes read mActivity; rewarded videos
        // load separately through loadRewardVideoAdResoures.
        mActivity = activity;
        //加载广告资源
        NativeExpress.loadAdResoures();
        InterstitialAd.loadAdResoures();  // 插屏广告
        FullVideoAd.loadAdResoures();   // 全屏视频
    }

    //请求视频资源
    public static void loadRewardVideoAdResoures() {
        RewardVideoAd.loadRewardVideoAdResoures();
    }

    public static void  showSplashAd(Context context) {
        // Returns without starting the splash activity when isGreen is 1.
        if(1 == PlatformManager.isGreen)
        {
            return;
        }

        context.startActivity(new Intent(context, SplashAdShowActivity.class));
    }

    //展示原生广告
    public static void showNativeAd() {
        if (1 == PlatformManager.isGreen) {
            return;
        }

        NativeExpress.showNativeAd();
    }

    //隐藏原生广告
    public static void hideNativeAd() {
        if(1 == PlatformManager.isGreen)
        {
            return;
        }
        NativeExpress.hideNativeAd();
    }

    //视频广告回调(成功:"success"失败:"failed" 未播放完毕 "noFinish")
    public static void showRewardVideoAd(CallBack param) {

        //判断绿包
        if(1 == PlatformManager.isGreen)
        {
            // When isGreen is 1, no ad is shown and the callback gets a success string with eCPM
            // 10 at once.
            param.onPlayComplete("'{\"type\":success,\"ecpm\":\"10\"}'");
            return;
        }

        //展示激励视频
        RewardVideoAd.showRewardVideoAd(param);
    }
    //播放插屏广告
    public static void showInterstitialAd()
    {
        if(1 == PlatformManager.isGreen)
        {
            return;
        }

        InterstitialAd.showInterstitialAd();
    }

    //展示全屏视频广告
    public static void showFullVideoAd(CallBack param) {
        //判断绿包
        if(1 == PlatformManager.isGreen)
        {
            // This bypass reports the plain string success, unlike the rewarded bypass's JSON-like
            // string.
            param.onPlayComplete("success");
            return;
        }
        FullVideoAd.showFullVideoAd(param);
    }

    //展示Banner广告
    public static void showBannerAd() {
        // Both banner methods only check isGreen and otherwise do nothing.
        if(1 == PlatformManager.isGreen) {
            return;
        }
    }
    //隐藏Banner广告
    public static void hideBannerAd() {
        if(1 == PlatformManager.isGreen) {
            return;
        }
    }
    //广告事件上传(ECPM, VIDEO_START, KEY_BEHAVIORS)
    public static void uploadData(String keyName,int type,Double ecpm) {

        // Unrecognised key names are ignored. ECPM records the value by ad type, VIDEO_START
        // records a play without the eCPM, and KEY_BEHAVIORS passes the value to the key-behavior
        // check and a statistics event.
        switch (keyName) {
            case "ECPM":
                DataUpload.addEcpmData(type,ecpm);
                break;
            case "VIDEO_START":
                DataUpload.UserPlayVideo();
                break;
            case "KEY_BEHAVIORS":
                CustomActionUpload.checkKeybehaviors(ecpm);
                PlatformManager.statisticalYMEvents("ecpm",ecpm.toString());
                break;
        }
        
    }

    //广告事件上传(1:展示 2:点击)
    public static void uploadAdsourceData(int action,int adsourcePlatform,String adsorceId) {

        // Only actions 1 (show) and 2 (click) are forwarded; any other value is ignored.
        switch (action) {
            case 2 :
                DataUpload.uploadAdsourceData(2,adsourcePlatform,adsorceId);
                break;
            case 1 :
                DataUpload.uploadAdsourceData(1,adsourcePlatform,adsorceId);
                break;
        }
    }

    /**
     * Armed by resetShowSplashAd and consumed by checkShowSplashAd, so each arming allows one
     * splash show.
     */
    private static boolean isShowSplashAd = false;
    public static void onPause(){

        pauseTime = CommonUtils.getSecondTimestampTwo(new Date());
        Log.d(TAG,"onPause");
    }

    public static void onResume(){
        // Example: paused at 1000 and resumed at 1090 gives a gap of 90, which is above 60, so the
        // splash check runs; a gap of 60 or less does nothing.
        int currentTime = CommonUtils.getSecondTimestampTwo(new Date());
        currentTime -= pauseTime;

        if (60 < currentTime)
        {
            checkShowSplashAd();
        }
        Log.d(TAG,"onResume "+ "time："+currentTime+"S");
    }

    public static void resetShowSplashAd(){
        // Also restarts the pause timer, so the gap counts from when a rewarded video closed or a
        // splash finished.
        pauseTime = CommonUtils.getSecondTimestampTwo(new Date());
        isShowSplashAd = true;
    }

    public static void checkShowSplashAd(){
        if (isShowSplashAd == false)
        {
            return;
        }
        // Cleared before showing, so repeated resumes cannot launch the splash again until it is
        // re-armed.
        isShowSplashAd = false;
        showSplashAd(mActivity);
    }

    public static int getDevicesWidth(){
        //Get screen width and height
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Returns the display width in pixels, read through mActivity's window service.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    //play callback of video and interstitial ad
    public interface CallBack {
        /**
         * Receives a result string; rewarded videos pass type and ecpm as JSON-like text.
         */
        void onPlayComplete(String param);
    }

}
