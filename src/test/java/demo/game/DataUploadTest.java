/*
 * Exercises the key-behaviour upload of CustomActionUpload and the ad-event uploads of DataUpload
 * under Robolectric. The tests run against the fake server that Host exposes, with ad fills
 * scripted through AdControl. setUp puts every test back into an unconfigured state and sets the
 * server's thresholds to an ecpm of 50 and 3 videos. startConfigured waits until the app's start
 * has set isInitConfig, and rewardVideo plays one rewarded video to its end and refills the
 * placement for the next one. The tests then count requests on the customAction path to check that
 * one goes out only when both thresholds are met.
 */
package demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.anythink.standin.AdControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import demo.Host;
import demo.MainActivity;
import demo.Utils.SPUtils;
import demo.topon.SyAdManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataUploadTest {

    /**
     * isInitConfig is static, so it has to be cleared here or a test would inherit the configured
     * state left by the previous one.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.setStatic(CustomActionUpload.class, "isInitConfig", false);
        Host.server().actionEcpm = 50;
        Host.server().actionVideo = 3;
    }

    @After
    public void tearDown() throws Exception {
        // signKey is static as well, so the refused key set in
        // refusedActionConfigLeavesTheConfigUnset would otherwise stay in place for the tests that
        // follow.
        Host.setStatic(DataUpload.class, "signKey", "YOUR_SIGN_KEY");
    }

    /** The start's login upload and action config, done. */
    private static MainActivity startConfigured() throws Exception {
        MainActivity main = Host.start().get();
        Field isInitConfig = CustomActionUpload.class.getDeclaredField("isInitConfig");
        isInitConfig.setAccessible(true);
        // Polls the private flag by reflection up to 100 times, 50 ms apart, so the test waits at
        // most about 5 s before the assertion fails.
        for (int i = 0; i < 100 && !isInitConfig.getBoolean(null); i++) {
            Thread.sleep(50);
        }
        assertTrue(isInitConfig.getBoolean(null));
        return main;
    }

    private static long keyBehaviorUploads() {
        return Host.serverRequests("/launch/api/advert/ocean/customAction");
    }

    /**
     * Fills the placement with nextEcpm after the reward and before the close, so the next
     * rewarded video shown carries that ecpm; the answer passed to the callback is ignored.
     */
    private static void rewardVideo(double nextEcpm) {
        SyAdManager.showRewardVideoAd(answer -> { });
        Host.idle();
        AdControl.watchToEnd();
        AdControl.fill("topon_reward_A", nextEcpm);
        AdControl.close();
        Host.idle();
    }

    @Test
    public void conversionFlowUploadsTheKeyBehaviourOnceTheThresholdsAreMet() throws Exception {
        // The ad filled before the start has ecpm 30, so the four videos below show 30, 80, 40 and
        // 90 in turn. After two videos nothing is sent. The third video reaches the count of 3
        // with a best ecpm of 80, above 50, and uploads. The stored ecpm is therefore the best
        // one, 80.0, and not the last one, 40.
        AdControl.fill("topon_reward_A", 30);
        MainActivity main = startConfigured();
        assertEquals("ocean", SPUtils.get(main, "action_channel", ""));
        assertEquals("key_behavior", SPUtils.get(main, "action_type", ""));
        Host.awaitRequest("/api/data/ocean/actionConfig", "\"channel\":\"ocean\"", "\"sign\"");

        rewardVideo(80);
        rewardVideo(40);
        // The pause gives a late upload time to arrive, so a count of zero means that none was
        // sent.
        Thread.sleep(300);
        assertEquals(0, keyBehaviorUploads());
        rewardVideo(90);
        Host.awaitRequest("/launch/api/advert/ocean/customAction", "a1b2c3d4e5f60718");
        assertEquals("80.0", SPUtils.get(main, "ecpm", ""));
        // A fourth video, past the threshold, must not send a second upload.
        rewardVideo(90);
        Thread.sleep(300);
        assertEquals(1, keyBehaviorUploads());
    }

    @Test
    public void adEventsReachTheDataServerAndTheAnalytics() throws Exception {
        // The ecpm 25, network firm id 8 and network placement id plain_source reappear in the
        // uploads checked below; type 1 marks the rewarded video, where AdsTest sees 2, 3 and 4
        // for full-screen, interstitial and native ads.
        AdControl.fill("topon_reward_A", 25, 8, "plain_source");
        Host.start();

        SyAdManager.showRewardVideoAd(answer -> { });
        Host.idle();
        AdControl.watchToEnd();
        AdControl.click();
        AdControl.close();
        Host.idle();

        Host.awaitRequest("/api/data/ad/ecpm", "\"type\":1", "\"ecpm\":25");
        Host.awaitRequest("/api/data/ad/playVideo", "a1b2c3d4e5f60718");
        Host.awaitRequest("/api/data/ad/adsource", "\"action\":1", "\"platform\":8", "plain_source");
        // With a click during the video, a second adsource upload with action 2 goes out besides
        // the one with action 1.
        Host.awaitRequest("/api/data/ad/adsource", "\"action\":2", "plain_source");
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onEventObject ecpm {ecpm=25.0}")));
    }

    @Test
    public void adSourceTipShowsOnShowReplacesTheLastAndHidesOnClick() throws Exception {
        // tips_source is the ad source listed in the fake server's game settings, and gameSetting
        // is fetched first so the app holds that list before the show.
        AdControl.fill("topon_reward_A", 25, 8, "tips_source");
        Host.start();
        Host.call(HttpData::gameSetting);

        SyAdManager.showRewardVideoAd(answer -> { });
        Host.idle();
        // The tip is checked only after 3.5 s and an idle have passed since the show.
        Thread.sleep(3500);
        Host.idle();
        Thread.sleep(300);
        assertEquals("Tap the ad to get your reward", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();

        AdControl.close();
        Host.idle();
        SyAdManager.showRewardVideoAd(answer -> { });
        Host.idle();
        Thread.sleep(3500);
        Host.idle();
        Thread.sleep(300);
        // Showing a second ad replaces the tip with a new toast and cancels the first; the click
        // then cancels the one still on screen.
        assertNotSame(first, ShadowToast.getLatestToast());
        assertTrue(shadowOf(first).isCancelled());

        AdControl.click();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void countingStopsPastTheVideoThreshold() throws Exception {
        MainActivity main = startConfigured();
        // Six calls with ecpm 60, above 50, leave the video count at 4, one past the threshold of
        // 3, and send exactly one upload.
        for (int i = 0; i < 6; i++) {
            CustomActionUpload.checkKeybehaviors(60);
        }
        assertEquals(4, SPUtils.get(main, "video", 0));
        Host.awaitRequest("/launch/api/advert/ocean/customAction");
        Thread.sleep(300);
        assertEquals(1, keyBehaviorUploads());
    }

    @Test
    public void bestEcpmBelowTheThresholdUploadsNothing() throws Exception {
        startConfigured();
        // 49 lies just below the ecpm threshold of 50, so four videos send nothing.
        for (int i = 0; i < 4; i++) {
            CustomActionUpload.checkKeybehaviors(49);
        }
        Thread.sleep(500);
        assertEquals(0, keyBehaviorUploads());
    }

    @Test
    public void refusedActionConfigLeavesTheConfigUnset() throws Exception {
        MainActivity main = startConfigured();
        // Clearing the flag and setting a key that the fake server refuses makes checkActionConfig
        // fail; with the config unset, checkKeybehaviors(100) counts nothing and video stays 0.
        Host.setStatic(CustomActionUpload.class, "isInitConfig", false);
        Host.setStatic(DataUpload.class, "signKey", "not the key");
        Host.server().requests.clear();

        CustomActionUpload.checkActionConfig();
        Host.awaitRequest("/api/data/ocean/actionConfig");
        Thread.sleep(300);
        CustomActionUpload.checkKeybehaviors(100);
        assertEquals(0, SPUtils.get(main, "video", 0));
    }
}
