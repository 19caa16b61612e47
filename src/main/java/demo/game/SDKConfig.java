/*
 * Static configuration. It holds the game id, OS code and channel sent with every upload, plus the
 * app id, key and slot ids handed to the ad SDK. There are three slots (A, B, C) each for reward,
 * full-screen, interstitial and native ads, one splash slot, and a fallback splash app and slot.
 */
package demo.game;

/**
 * 游戏与广告配置。广告位 id 为占位值, 发布时换成聚合平台后台分配的 id。
 */
public class SDKConfig {

    //游戏标识与系统(1:Android)
    public static String game = "sy";
    public static int os = 1;

    //渠道号
    private static final String CHANNEL = "official";

    /**
     * The constant stays private and is exposed through this method, which DataUpload.userMap
     * calls for every report.
     */
    public static String channel() {
        return CHANNEL;
    }

    //聚合广告 SDK 应用 id 与 key
    public static String topon_id = "topon_app_id";
    public static String topon_key = "topon_app_key";

    //开屏
    public static String topon_splashId = "topon_splash";

    //激励视频
    public static String topon_rewardVideoId_A = "topon_reward_A";
    public static String topon_rewardVideoId_B = "topon_reward_B";
    public static String topon_rewardVideoId_C = "topon_reward_C";

    //全屏视频
    public static String topon_fullVideoId_A = "topon_full_A";
    public static String topon_fullVideoId_B = "topon_full_B";
    public static String topon_fullVideoId_C = "topon_full_C";

    //插屏
    public static String topon_InterstitialId_A = "topon_interstitial_A";
    public static String topon_InterstitialId_B = "topon_interstitial_B";
    public static String topon_InterstitialId_C = "topon_interstitial_C";

    //原生信息流
    public static String topon_NativeId_A = "topon_native_A";
    public static String topon_NativeId_B = "topon_native_B";
    public static String topon_NativeId_C = "topon_native_C";

    //开屏兜底(穿山甲)应用 id 与广告位 id
    public static String tt_id = "tt_app_id";
    public static String tt_splashId = "tt_splash";
}
