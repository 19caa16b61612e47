/*
 * Checks that the HttpData calls reach the fake server and hand its answers to their callbacks,
 * with Host.call returning the string that the callback received. The coin calls keep one balance
 * per openid, and the cash calls subtract from it. A refused answer, or a video coin call blocked
 * within ten seconds of a click, passes the text "null" instead.
 */
package demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import demo.Host;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpDataTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // the last video click lies far back
        Host.setStatic(HttpData.class, "clickTime", 0);
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws on pairs[i + 1], a
     * non-String key throws on the cast, and a repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static JSONObject answer(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void settingsReachTheCallbackAndGreenSetsIsGreen() throws Exception {
        // green 1 on the fake server shows up as isGreen 1 in the settings answer and, once
        // refreshMoreGameList has run, in PlatformManager.isGreen.
        Host.server().green = 1;
        JSONObject settings = answer(Host.call(HttpData::gameSetting));
        assertEquals(1, settings.getInt("isGreen"));
        assertEquals("tips_source", settings.getJSONArray("adsource").getJSONObject(0).getString("adsource_id"));

        PlatformManager.refreshMoreGameList();
        Host.awaitSettings(1);
        assertEquals(1, PlatformManager.isGreen);
    }

    @Test
    public void coinsAddUpPerOpenid() throws Exception {
        // Balances are kept apart per openid: coinA gets 100 from the video coin, 130 after adding
        // 30 and 135 after adding 5, while coinB holds only its own 7.
        assertEquals(100, answer(Host.call(cb -> HttpData.uploadVideoCoin(args("openid", "coinA", "types", 1), cb))).getInt("integral"));
        assertEquals(130, answer(Host.call(cb -> HttpData.tenSecondUpdateCoin(args("openid", "coinA", "amount", 30), cb))).getInt("integral"));
        assertEquals(7, answer(Host.call(cb -> HttpData.tenSecondUpdateCoin(args("openid", "coinB", "amount", 7), cb))).getInt("integral"));
        assertEquals(135, answer(Host.call(cb -> HttpData.dcbmtCoin(args("openid", "coinA", "amount", 5, "type", 2), cb))).getInt("integral"));
        Host.awaitRequest("/api/game/v2/coinLog", "\"openid\":\"coinA\"", "\"types\":1");
    }

    @Test
    public void cashOutWithinTheBalanceIsPaid() throws Exception {
        Host.call(cb -> HttpData.tenSecondUpdateCoin(args("openid", "cash", "amount", 500), cb));
        // 500 minus 200 leaves 300, and cashing 50 more through integralCash leaves 250.
        assertEquals(300, answer(Host.call(cb -> HttpData.uploadCash(args("openid", "cash", "amount", 200, "goods_id", 1), cb))).getInt("integral"));
        assertEquals(250, answer(Host.call(cb -> HttpData.integralCash(args("openid", "cash", "amount", 50, "goods_id", 2), cb))).getInt("integral"));
    }

    @Test
    public void balanceAndRecordsFollowTheCalls() throws Exception {
        Host.call(cb -> HttpData.tenSecondUpdateCoin(args("openid", "log", "amount", 50), cb));
        Host.call(cb -> HttpData.integralCash(args("openid", "log", "amount", 20, "goods_id", 3), cb));

        // 50 added minus 20 cashed leaves 30, and the log holds both entries.
        assertEquals(30, answer(Host.call(cb -> HttpData.getIntegral(args("openid", "log"), cb))).getInt("integral"));
        JSONObject integralLog = answer(Host.call(cb -> HttpData.integralLog(args("openid", "log", "page", 1), cb)));
        assertEquals(2, integralLog.getInt("total"));
        // The latest entry, the cash-out of 20, comes first in the list and carries a negative
        // amount; goods_id comes back as a string.
        assertEquals(-20, integralLog.getJSONArray("list").getJSONObject(0).getInt("amount"));
        JSONObject cashLog = answer(Host.call(cb -> HttpData.icashLog(args("openid", "log", "page", 1), cb)));
        assertEquals(1, cashLog.getInt("total"));
        assertEquals("3", cashLog.getJSONArray("list").getJSONObject(0).getString("goods_id"));
    }

    @Test
    public void redDataIsPlainJson() throws Exception {
        JSONObject red = answer(Host.call(HttpData::redData));
        assertEquals(0, red.getInt("code"));
        assertEquals("sy", red.getJSONObject("data").getString("game"));
    }

    @Test
    public void videoCoinWithinTenSecondsOfTheClickIsNotSent() throws Exception {
        // recordVideoTime marks a click now, so the coin call right after it is blocked before any
        // request is made: the callback gets "null", and the server never sees the openid quick.
        HttpData.recordVideoTime();
        assertEquals("null", Host.call(cb -> HttpData.uploadVideoCoin(args("openid", "quick", "types", 1), cb)));
        Thread.sleep(300);
        assertFalse(Host.server().requests.toString().contains("quick"));
    }

    @Test
    public void refusedAnswerGivesNull() throws Exception {
        Host.call(cb -> HttpData.tenSecondUpdateCoin(args("openid", "poor", "amount", 10), cb));
        // 11 exceeds the balance of 10, so the server refuses the cash-out, the callback gets
        // "null" and the balance stays 10.
        assertEquals("null", Host.call(cb -> HttpData.uploadCash(args("openid", "poor", "amount", 11, "goods_id", 1), cb)));
        assertTrue(Host.call(cb -> HttpData.getIntegral(args("openid", "poor"), cb)).contains("\"integral\":10"));
    }
}
