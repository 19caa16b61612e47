/*
 * Holds the green flag taken from the game settings and re-requests those settings on demand,
 * running an optional follow-up once each answer has been handled. It also forwards custom
 * statistics events to Umeng.
 */
package demo.game;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import demo.MainActivity;
import demo.Utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台状态: 绿包标记(来自游戏设置), 更多游戏刷新, 友盟统计事件。
 */
public class PlatformManager {

    private static String TAG = "PlatformManager::";

    //绿包: 1 时不展示任何广告
    public static int isGreen = 0;

    /**
     * 重新请求游戏设置(更多游戏列表随设置下发), 并应用绿包标记。启动时也由它请求设置。
     */
    public static void refreshMoreGameList() {
        refreshMoreGameList(null);
    }

    /**
     * 同上; afterSetting 在设置应用后(请求失败时也)执行, 启动时用它展示开屏。
     */
    public static void refreshMoreGameList(final Runnable afterSetting) {
        HttpData.gameSetting(new HttpData.CallBack() {
            @Override
            public void func(String getJson) {
                // An answer without isGreen, including unparseable text that becomes an empty map,
                // keeps the previous flag.
                Object green = CommonUtils.jsonStrToObject(getJson).get("isGreen");
                if (green != null) {
                    isGreen = Integer.parseInt(green.toString());
                }
                if (afterSetting != null) {
                    // The follow-up runs before the log line below, and that log line is what the
                    // tests wait on before running the main looper.
                    afterSetting.run();
                }
                Log.d(TAG, "gameSetting isGreen: " + isGreen);
            }
        });
    }

    //友盟自定义事件
    public static void statisticalYMEvents(String id, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(id, value);
        // Uses the static activity as its Context, so it needs MainActivity.onCreate to have run
        // first.
        MobclickAgent.onEventObject(MainActivity.m_mainActivity, id, map);
    }
}
