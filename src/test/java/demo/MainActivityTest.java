/*
 * Robolectric tests of the launch path. Each test starts MainActivity through Host against the
 * local game server. They check SDK init, twelve ad-slot loads, the settings and login requests,
 * and whether the splash activity is launched for a normal, a green and a failed settings answer.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import demo.game.HttpData;
import demo.game.PlatformManager;
import demo.topon.SplashAdShowActivity;
import demo.topon.SyAdManager;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the server's request log, the green flags and the ad fill, so each test is
        // independent of the one before.
        Host.reset();
    }

    @Test
    public void startInitsPreloadsRequestsSettingsUploadsLoginAndOpensSplash() throws Exception {
        MainActivity main = Host.start().get();

        assertEquals(main, MainActivity.m_mainActivity);
        assertEquals(main, SyAdManager.mActivity);
        assertTrue(ShadowLog.getLogsForTag("ATSDK").get(0).msg.startsWith("init appId: topon_app_id"));
        long loads = ShadowLog.getLogsForTag("AdControl").stream().filter(log -> log.msg.startsWith("load topon_")).count();
        // Twelve slot loads come from loadAdResoures together with loadRewardVideoAdResoures.
        assertEquals(12, loads);
        // Requests go out on background threads, so awaitRequest polls instead of checking once.
        Host.awaitRequest("/api/game/v2/gameSetting", "\"game\":\"sy\"");
        Host.awaitRequest("/launch/api/advert/transform/upload", "a1b2c3d4e5f60718");
        // The splash is started only after the settings are applied, which Host.start has already
        // waited for.
        assertEquals(SplashAdShowActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void greenSettingsKeepTheSplashAway() throws Exception {
        Host.server().green = 1;
        Host.start();
        assertEquals(1, PlatformManager.isGreen);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedSettingsRequestStillOpensTheSplash() throws Exception {
        // Binding to port 0 and closing at once yields a port nothing listens on, so the settings
        // request fails with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Host.setStatic(HttpData.class, "httpUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/api/game/");
        try {
            Host.start();
        } finally {
            // Restored in finally so later tests reach the normal server even if start throws.
            Host.setStatic(HttpData.class, "httpUrl", System.getProperty("sy.httpUrl"));
        }
        // isGreen stays 0 and the splash still opens, because the follow-up also runs when the
        // request fails.
        assertEquals(0, PlatformManager.isGreen);
        assertEquals(SplashAdShowActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
