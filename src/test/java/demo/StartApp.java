package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The launcher: MainActivity under Robolectric, as the host runs it, with the app's log printed.
 * The game server stand-in must already run on -Dsy.port (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> main = Host.start();
        ActivityController<? extends Activity> top = null;
        for (int i = 0; i < 50; i++) {
            Host.idle();
            if (top == null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                main.pause();
                top = Host.launchNext();
                System.out.println("host: launched " + top.get().getClass().getName());
            }
            if (top != null && top.get().isFinishing()) {
                top.pause().stop().destroy();
                top = null;
                main.resume();
            }
            Thread.sleep(100);
        }
    }
}
