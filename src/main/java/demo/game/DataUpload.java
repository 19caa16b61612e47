/*
 * Reports ad and user events to the data server as JSON POSTs, each built from a shared user map
 * (game, os, channel, openid, android id) plus event fields and sent on its own thread. It also
 * unpacks the server's {"code":0,"data":…} envelope. From the game settings it keeps a map of ad
 * sources that carry a tip text, which uploadAdsourceData shows on a display event and hides on a
 * click. The device ids and openid are read when each report is built, so they must be filled in
 * beforehand.
 */
package demo.game;

import android.util.Log;

import demo.Utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 数据上报: 设备标识、上报开关与签名 key, 以及广告 ecpm、视频开始、广告源展示/点击等事件。
 * CustomActionUpload 继承它做转化回传。
 */
public class DataUpload {

    private static String TAG = "DataUpload::";

    //上报开关
    public static boolean istransformUpload = true;
    public static boolean iscustomActionUpload = true;

    //设备标识(启动时填入; 没有对应 SDK 的保持为空)
    public static String imei = "";
    public static String oaid = "";
    public static String androidid = "";
    public static String gaid = "";

    public static String game = SDKConfig.game;
    public static int os = SDKConfig.os;
    public static String openid = "";

    protected static String signKey = "YOUR_SIGN_KEY";
    //数据服务器地址(系统属性 sy.serverUrl 可指向本机)
    protected static String ServerUrl = System.getProperty("sy.serverUrl", "https://data.example/api/");

    //有提示文案的广告源: 广告源 id -> 提示
    private static Map<String, String> adsourceTips = new HashMap<>();

    /**
     * {"code":0,"data":{…}} 的 data 字段, 否则为空
     */
    public static Map<String, String> getHttpData(String json) {
        Map<String, String> data = new HashMap<>();
        Map<String, Object> map = CommonUtils.jsonStrToObject(json);
        // code is compared as text, so both a JSON number 0 and the string "0" pass; a missing or
        // other code, or data that is not an object, gives an empty map.
        if (map.get("code") == null || !"0".equals(map.get("code").toString())
                || !(map.get("data") instanceof Map)) {
            return data;
        }
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) map.get("data")).entrySet()) {
            // Values go through String.valueOf, so a nested object becomes its map text and a JSON
            // null becomes "null".
            data.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return data;
    }

    /**
     * 游戏设置中带提示文案的广告源
     */
    public static void initAdsourceData(String settings) {
        Map<String, String> tips = new HashMap<>();
        Object adsources = CommonUtils.jsonStrToObject(settings).get("adsource");
        if (adsources instanceof List) {
            for (Object item : (List<?>) adsources) {
                Map<?, ?> adsource = (Map<?, ?>) item;
                // Each adsource entry must be an object, and entries with missing or empty tips
                // are skipped. The id key is stored as text, so a numeric id 123 becomes "123" and
                // matches the string ids passed to uploadAdsourceData.
                if (adsource.get("tips") != null && !"".equals(adsource.get("tips"))) {
                    tips.put(String.valueOf(adsource.get("adsource_id")), adsource.get("tips").toString());
                }
            }
        }
        // The whole map is replaced, not merged, so tips missing from newer settings stop showing.
        adsourceTips = tips;
        Log.d(TAG, "initAdsourceData tips: " + tips);
    }

    //广告展示的 ecpm
    public static void addEcpmData(int type, Double ecpm) {
        Map<String, Object> map = userMap();
        map.put("type", type);
        map.put("ecpm", ecpm);
        post("ad/ecpm", map);
    }

    //激励视频开始播放
    public static void UserPlayVideo() {
        post("ad/playVideo", userMap());
    }

    //广告源展示(1)/点击(2); 有提示文案的广告源展示时提示, 点击后隐藏
    public static void uploadAdsourceData(int action, int adsourcePlatform, String adsorceId) {
        Map<String, Object> map = userMap();
        map.put("action", action);
        map.put("platform", adsourcePlatform);
        map.put("adsource_id", adsorceId);
        post("ad/adsource", map);

        // The tip lookup runs on the caller's thread right after the upload is started, whatever
        // the upload's outcome.
        String tips = adsourceTips.get(adsorceId);
        if (tips != null) {
            if (action == 1) {
                AdsourceTips.showTips(tips);
            } else if (action == 2) {
                AdsourceTips.hideTips(adsorceId);
            }
        }
    }

    //更新分层数据
    public static void UserAdEcpm(String type) {
        Map<String, Object> map = userMap();
        map.put("type", type);
        post("ad/userEcpm", map);
    }

    private static Map<String, Object> userMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("game", game);
        map.put("os", os);
        map.put("channel", SDKConfig.channel());
        map.put("openid", openid);
        map.put("androidid", androidid);
        return map;
    }

    /**
     * Fire-and-forget: the method returns before the request is sent, and path is appended to
     * ServerUrl, so "ad/ecpm" posts to ServerUrl followed by "ad/ecpm".
     */
    private static void post(final String path, final Map<String, Object> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonUtils.ObjectTojsonStr(map));
                    Request request = new Request.Builder().url(ServerUrl + path).post(body).build();
                    // A new client is made for each request, and any failure is only logged, with
                    // no retry.
                    Response response = new OkHttpClient().newCall(request).execute();
                    Log.d(TAG, path + " result: " + (response.body() != null ? response.body().string() : null));
                } catch (Exception e) {
                    Log.d(TAG, path + " Exception: " + e);
                }
            }
        }).start();
    }
}
