/*
 * Exercises SyAdManager's rewarded, full-screen, interstitial, native and splash ads under
 * Robolectric against placements filled through AdControl. Each test fills placements with an
 * ecpm, starts the app through Host and asks SyAdManager for an ad. It then acts as the viewer
 * through AdControl (watch to end, click, close, fail to play). It checks which placement is
 * showing, the strings passed to the callback and the uploads that the fake server receives.
 * answers collects those strings in order: rewarded videos pass a quoted JSON-like text with a
 * type and an ecpm, and full-screen videos pass a bare word.
 */
package demo.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.standin.AdControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import demo.Host;
import demo.MainActivity;
import demo.Utils.CommonUtils;
import demo.game.PlatformManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Looks for the analytics ecpm event in the MobclickAgent log; the tests use it to tell
     * whether a rewarded video ended in a reward.
     */
    private boolean keyBehaviorReported() {
        return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.startsWith("onEventObject ecpm"));
    }

    @Test
    public void rewardVideoShowsTheHighestEcpmAndAnswersSuccessAfterTheReward() throws Exception {
        // B's ecpm of 30 beats A's 10 and C's 20, so B is shown and its 30 comes back in the
        // answer and the uploads; a fill with only an ecpm gets the network placement id
        // topon_reward_B_source.
        AdControl.fill("topon_reward_A", 10);
        AdControl.fill("topon_reward_B", 30);
        AdControl.fill("topon_reward_C", 20);
        Host.start();

        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_reward_B", AdControl.showing());
        AdControl.watchToEnd();
        AdControl.close();
        Host.idle();

        assertEquals(1, answers.size());
        assertEquals("success", new JSONObject(answers.get(0)).getString("type"));
        assertEquals("30.0", new JSONObject(answers.get(0)).getString("ecpm"));
        assertTrue(keyBehaviorReported());
        Host.awaitRequest("/api/data/ad/ecpm", "\"ecpm\":30");
        Host.awaitRequest("/api/data/ad/playVideo");
        Host.awaitRequest("/api/data/ad/adsource", "\"action\":1", "topon_reward_B_source");
    }

    @Test
    public void rewardVideoClosedBeforeTheRewardAnswersNoFinish() throws Exception {
        AdControl.fill("topon_reward_A", 10);
        Host.start();

        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        // Closed without watchToEnd, the video answers noFinish and no analytics event is sent.
        AdControl.close();
        Host.idle();

        assertEquals("noFinish", new JSONObject(answers.get(0)).getString("type"));
        assertFalse(keyBehaviorReported());
    }

    @Test
    public void rewardVideoWithNoFillAnswersFailedAndLoadsAgain() throws Exception {
        Host.start();
        // Nothing is filled at the start, so the first show answers failed and starts a new load.
        // That load picks up C's fill, and the second show displays C without adding an answer.
        AdControl.fill("topon_reward_C", 5);

        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();

        assertEquals(List.of("'{\"type\":failed,\"ecpm\":\"10\"}'"), answers);
        assertEquals("topon_reward_C", AdControl.showing());
    }

    @Test
    public void anExpiredAdAnswersFailedAndItsPlacementStepsAsideUntilItLoadsAgain() throws Exception {
        AdControl.fill("topon_full_A", 5);
        AdControl.fill("topon_reward_A", 10);
        AdControl.fill("topon_reward_B", 30);
        AdControl.fill("topon_interstitial_B", 8);
        AdControl.fill("topon_interstitial_C", 3);
        Host.start();
        // Expired ads: full_A and reward_B are the best of their kinds, and reward_B and
        // interstitial_B also stop filling. In the first round the full-screen and rewarded videos
        // both answer failed, and nothing shows, even though reward_A is ready. In the second
        // round full_A has loaded again and shows, reward_B is passed over for reward_A, and
        // interstitial_B for interstitial_C.
        AdControl.expire("topon_full_A");
        AdControl.expire("topon_reward_B");
        AdControl.noFill("topon_reward_B");
        AdControl.expire("topon_interstitial_B");
        AdControl.noFill("topon_interstitial_B");

        SyAdManager.showFullVideoAd(answers::add);
        SyAdManager.showRewardVideoAd(answers::add);
        SyAdManager.showInterstitialAd();
        Host.idle();
        assertEquals(List.of("failed", "'{\"type\":failed,\"ecpm\":\"10\"}'"), answers);
        assertNull(AdControl.showing());

        SyAdManager.showFullVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_full_A", AdControl.showing());
        AdControl.close();
        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_reward_A", AdControl.showing());
        AdControl.close();
        SyAdManager.showInterstitialAd();
        Host.idle();
        assertEquals("topon_interstitial_C", AdControl.showing());
    }

    @Test
    public void aShownVideoThatFailsToPlayAnswersFailedAndLoadsAgain() throws Exception {
        AdControl.fill("topon_reward_A", 10);
        AdControl.fill("topon_full_A", 5);
        Host.start();

        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        // A play failure answers failed at once, and the rewarded placement loads again, so the
        // next show displays reward_A.
        AdControl.failPlay();
        SyAdManager.showFullVideoAd(answers::add);
        Host.idle();
        AdControl.failPlay();
        Host.idle();
        assertEquals(List.of("'{\"type\":failed,\"ecpm\":\"10\"}'", "failed"), answers);

        SyAdManager.showRewardVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_reward_A", AdControl.showing());
    }

    @Test
    public void greenBuildAnswersAtOnceAndShowsNothing() throws Exception {
        AdControl.fill("topon_reward_A", 10);
        AdControl.fill("topon_full_A", 10);
        Host.start();
        // With isGreen set to 1, the ad calls answer success right away and show nothing.
        PlatformManager.isGreen = 1;

        SyAdManager.showRewardVideoAd(answers::add);
        SyAdManager.showFullVideoAd(answers::add);
        SyAdManager.showInterstitialAd();
        Host.idle();

        assertEquals(List.of("'{\"type\":success,\"ecpm\":\"10\"}'", "success"), answers);
        assertNull(AdControl.showing());
    }

    @Test
    public void fullVideoShowsTheHighestEcpmAndAnswersSuccessOnCloseOrFailedWhenNoneIsReady() throws Exception {
        AdControl.fill("topon_full_A", 5);
        AdControl.fill("topon_full_C", 15);
        Host.start();

        SyAdManager.showFullVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_full_C", AdControl.showing());
        // Both placements are set to no fill before the close, so neither refills. The next show
        // therefore uses A, which is still cached from the start, and the third show finds nothing
        // and answers failed without waiting for an idle.
        AdControl.noFill("topon_full_A");
        AdControl.noFill("topon_full_C");
        AdControl.close();
        Host.idle();
        SyAdManager.showFullVideoAd(answers::add);
        Host.idle();
        assertEquals("topon_full_A", AdControl.showing());
        AdControl.close();
        Host.idle();
        SyAdManager.showFullVideoAd(answers::add);

        assertEquals(List.of("success", "success", "failed"), answers);
        Host.awaitRequest("/api/data/ad/ecpm", "\"type\":2", "\"ecpm\":15");
    }

    @Test
    public void interstitialShowsTheHighestEcpm() throws Exception {
        AdControl.fill("topon_interstitial_B", 8);
        AdControl.fill("topon_interstitial_C", 3);
        Host.start();

        SyAdManager.showInterstitialAd();
        Host.idle();

        assertEquals("topon_interstitial_B", AdControl.showing());
        Host.awaitRequest("/api/data/ad/ecpm", "\"type\":3", "\"ecpm\":8");
    }

    /**
     * Returns the first ATNativeAdView among the direct children of the content view, or null when
     * none is attached.
     */
    private static ATNativeAdView nativeView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ATNativeAdView) {
                return (ATNativeAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void nativeAdShowsAtTheBottomAndGoesOnHideOrByItsCloseButton() throws Exception {
        AdControl.fill("topon_native_B", 12);
        MainActivity main = Host.start().get();

        SyAdManager.showNativeAd();
        ATNativeAdView view = nativeView(main);
        // The native ad sits at the bottom of the content view, and its title is the network
        // placement id prefixed by Ad.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        TextView title = (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        assertEquals("Ad topon_native_B_source", title.getText().toString());
        assertEquals("topon_native_B", AdControl.showing());
        Host.awaitRequest("/api/data/ad/ecpm", "\"type\":4", "\"ecpm\":12");

        // Hiding detaches the frame, and showing again reattaches the same frame instead of
        // building a new one.
        SyAdManager.hideNativeAd();
        assertNull(nativeView(main));
        Host.idle();
        SyAdManager.showNativeAd();
        assertSame(view, nativeView(main));

        AdControl.close();
        assertNull(nativeView(main));
    }

    @Test
    public void splashShowsTheAdAndFinishesOnDismissOrNoFill() throws Exception {
        AdControl.fill("topon_splash", 20);
        Host.start();
        Activity splash = Host.launchNext().get();

        // The splash activity started next holds the ad in its container and finishes only once
        // the ad is closed.
        FrameLayout container = splash.findViewById(com.fkccca.sy.R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals("topon_splash", AdControl.showing());
        Host.awaitRequest("/api/data/ad/userEcpm", "splash");
        assertFalse(splash.isFinishing());
        AdControl.close();
        assertTrue(splash.isFinishing());

        AdControl.noFill("topon_splash");
        // With no fill, the splash activity started next is already finishing.
        SyAdManager.showSplashAd(splash);
        assertTrue(Host.launchNext().get().isFinishing());
    }

    private static void pausedFor(ActivityController<MainActivity> main, int seconds) throws Exception {
        main.pause();
        // Waits until the current second is at most half over, so that pauseTime and the check on
        // resume fall in the same second and the elapsed time stays exactly seconds.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(20);
        }
        // pauseTime is kept in seconds, so subtracting from the current second timestamp makes the
        // pause appear to have lasted that long.
        Host.setStatic(SyAdManager.class, "pauseTime", CommonUtils.getSecondTimestampTwo(new Date()) - seconds);
        main.resume();
    }

    @Test
    public void resumeAfterMoreThanSixtySecondsShowsOneMoreSplash() throws Exception {
        ActivityController<MainActivity> main = Host.start();
        Host.launchNext();
        // The splash from the start is taken and cleared first, so any activity found afterwards
        // was started by the resume.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.idle();

        // 60 s of pause starts nothing, while 61 s starts SplashAdShowActivity, so only a pause of
        // more than 60 s brings a splash.
        pausedFor(main, 60);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        pausedFor(main, 61);
        assertEquals(SplashAdShowActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
