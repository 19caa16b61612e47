/*
 * Keeps one rewarded-video loader for each of the slot keys A, B and C in a static map, preloads
 * each one when it is built, and on a show request plays the ready one with the highest eCPM. Each
 * instance owns one ATRewardVideoAd whose listener updates the instance's flags: isLoading stops
 * overlapping loads, isReady marks a loaded ad, and isFinish records whether the reward callback
 * fired before close. The caller's CallBack is stored in showAd and answered from the close or
 * play-failed callback, after which the instance reloads itself. Loads and shows use
 * SyAdManager.mActivity, so it has to be set before any instance is created.
 */
package demo.topon;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import demo.Utils.CommonUtils;
import demo.game.DataUpload;
import demo.game.SDKConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RewardVideoAd {

    //管理所有的视频对象
    private static Map<String,RewardVideoAd> videoMap = new HashMap<>();

    private String TAG = "RewardVideoAd::";
    ATRewardVideoAd mRewardVideoAd;
    //视频播放回调方法
    private SyAdManager.CallBack videoFunc;

    private boolean isLoading = false;
    /**
     * Set true by onReward and reset to false on every close, so a close with no reward before it
     * reports noFinish.
     */
    private Boolean isFinish = false;

    //初始化需要的变量
    public String placementId = null;
    /**
     * Filled from the top ad info when a load succeeds; if reading it throws, ecpm becomes 0, and
     * that slot can then never be picked by showRewardVideoAd, which needs an eCPM above 0.
     */
    public double ecpm = 0.0;
    /**
     * Timestamp taken when a load starts and subtracted on load success to log how long the load
     * took.
     */
    public int loadingTime = 0;
    public int adsourcePlatform = 0;
    public String adsourceId = "";
    private boolean isReady = false;    //标记存在视频资源


    //id:广告位id
    public RewardVideoAd(String id) {
        this.placementId = id;
        // Starts loading at once, using SyAdManager.mActivity as it is at construction time.
        loadAd();
    }

    //检测是否存在视频
    public boolean checkIsReady(){
        // Reports only the cached flag, not the SDK's state; a false answer also starts a load,
        // which returns at once if one is already running.
        if (isReady == true ){
            return true;
        } else {
            loadAd();
            return false;
        }
    }

    //展示视频(播放回调)
    public void showAd(final SyAdManager.CallBack callBack)
    {
        // Runs on the UI thread, so this method returns before the ad shows and the caller's
        // callback arrives later.
        SyAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //当前存在视频资源
                    if (mRewardVideoAd.isAdReady()) {
                        // isReady is cleared before showing so the same loaded ad is not offered
                        // again; the close callback reloads.
                        isReady = false;
                        videoFunc = callBack;
                        mRewardVideoAd.show(SyAdManager.mActivity);
                    } else {
                        //没有视频资源准备加载资源
                        isReady = false;
                        // Requests a fresh load and reports failure to the caller right away.
                        loadAd();
                        //告诉S层没有视频资源
                        callBack.onPlayComplete("'{\"type\":failed,\"ecpm\":\"10\"}'");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // An exception during the readiness check or the show reports the same failure
                    // string to the caller.
                    callBack.onPlayComplete("'{\"type\":failed,\"ecpm\":\"10\"}'");
                }
            }
        });
    }

    //加载视频资源
    public void loadAd()
    {
        // Only one load per instance may run at a time; the flag is cleared by the loaded and
        // failed callbacks.
        if (isLoading == true)
        {
            return;
        }

        isLoading = true;
        loadingTime = CommonUtils.getSecondTimestampTwo(new Date());
        // Each load builds a new ATRewardVideoAd and listener, replacing the previous object in
        // mRewardVideoAd.
        mRewardVideoAd = new ATRewardVideoAd(SyAdManager.mActivity,placementId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                isLoading =false;
                isReady = true;
                int loadtime = 0;
                try {
                    // Reads the top-ranked ad info from the SDK's status check; if anything here
                    // throws, ecpm is zeroed and the other fields keep their previous values.
                    ATAdInfo adInfo = mRewardVideoAd.checkAdStatus().getATTopAdInfo();
                    ecpm = adInfo.getEcpm();
                    adsourceId = adInfo.getNetworkPlacementId();
                    adsourcePlatform = adInfo.getNetworkFirmId();
                    loadtime = CommonUtils.getSecondTimestampTwo(new Date())-loadingTime;
                }catch (Exception e){
                    ecpm = 0;
                }
                Log.d(TAG,"onRewardedVideoAdLoaded id:"+placementId+" ecpm: "+ecpm +" time: "+loadtime+" adsourceId:"+adsourceId);

            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // Leaves isReady unchanged and schedules no retry; the next checkIsReady or showAd
                // call starts another load.
                isLoading =false;
                Log.d(TAG,"error:"+adError.getCode()+" id："+placementId);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

                // Uses the eCPM of the ad actually playing, not the value cached at load time, for
                // the uploads.
                Double _ecpm = atAdInfo.getEcpm();
                SyAdManager.uploadData("ECPM",SyAdManager.REWARD_VIDEO,_ecpm);
                SyAdManager.uploadData("VIDEO_START",SyAdManager.REWARD_VIDEO,_ecpm);
                SyAdManager.uploadAdsourceData(1, adsourcePlatform,adsourceId);
                Log.d(TAG,"onRewardedVideoAdPlayStart ecpm: "+ecpm+" id: "+placementId+" ecpm:"+ecpm+" adsourceId:"+atAdInfo.getNetworkPlacementId()+" _ecpm: "+_ecpm);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                // Reports failure to the stored callback and then reloads.
                videoFunc.onPlayComplete("'{\"type\":failed,\"ecpm\":\"10\"}'");
                loadAd();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

                Double _ecpm = atAdInfo.getEcpm();

                String result = "success";
                // Example: if onReward fired, isFinish is true, so the result is success and the
                // eCPM is uploaded as a key behavior; if the user closed early, the result is
                // noFinish and nothing is uploaded.
                if (isFinish == false) {
                    result = "noFinish";
                } else {
                    SyAdManager.uploadData("KEY_BEHAVIORS",SyAdManager.REWARD_VIDEO,_ecpm);
                }

                // Reset before the callback so the next show starts with no reward recorded.
                isFinish = false;
                String param = videoFuncParam(result, "" + _ecpm);
                Log.d(TAG,"onRewardedVideoAdClosed ecpm: "+ecpm+" id: "+ placementId +" adsourcePlatform: "+atAdInfo.getNetworkFirmId()+" adsourceId: "+ atAdInfo.getNetworkPlacementId()+" _ecpm :"+_ecpm);
                videoFunc.onPlayComplete(param);
                //重新加载视频
                loadAd();
                // Restarts the pause timer and arms the splash flag, so a later long background
                // gap can show the splash ad.
                SyAdManager.resetShowSplashAd();

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                isFinish = true;
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                SyAdManager.uploadAdsourceData(2,adsourcePlatform,adsourceId);
            }
        });

        // Attaches the user id and a colon-joined os:game:channel:openid string as local extras
        // before loading.
        Map<String, Object> localMap = new HashMap<String, Object>();
        localMap.put("user_id",DataUpload.openid);
        localMap.put("user_custom_data", SDKConfig.os + ":"+ SDKConfig.game+":"+SDKConfig.channel()+":"+DataUpload.openid);
        mRewardVideoAd.setLocalExtra(localMap);
        mRewardVideoAd.load();

    }

    //初始化视频广告资源(按广告位id加载视频)
    public static void loadRewardVideoAdResoures()
    {
        // Creates three instances, one per slot key, and starts each loading; calling this again
        // replaces them with new instances.
        videoMap.put("A",new RewardVideoAd(SyAdManager.rewardVideoId("A")));
        videoMap.put("B",new RewardVideoAd(SyAdManager.rewardVideoId("B")));
        videoMap.put("C",new RewardVideoAd(SyAdManager.rewardVideoId("C")));
    }

    //比较ecpm，显示广告
    public static void showRewardVideoAd(final SyAdManager.CallBack callBack)
    {
        RewardVideoAd mRewardVideo = null;
        double ecpm = 0;
        RewardVideoAd item;
        // Checks every slot and keeps the ready one with the strictly highest eCPM. Example: A
        // ready at 12.5, B not ready and C ready at 30.0 picks C, and B's check also starts a load
        // for B.
        for (String key :videoMap.keySet()) {
            item = videoMap.get(key);
            if (item.checkIsReady() == true) {
                if (ecpm < item.ecpm){
                    ecpm = item.ecpm;
                    mRewardVideo = item;
                }
            }
        }

        // If no slot is ready with an eCPM above 0, including when the map is empty, failure is
        // reported at once.
        if (mRewardVideo == null) {
            callBack.onPlayComplete("'{\"type\":failed,\"ecpm\":\"10\"}'");
        } else {
            mRewardVideo.showAd(callBack);
        }
    }


    /**
     * Builds the success or noFinish result by serialising a type/ecpm map with CommonUtils.
     */
    private static String videoFuncParam(String type, String ecpm) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("type", type);
        param.put("ecpm", ecpm);
        return CommonUtils.ObjectTojsonStr(param);
    }




}
