package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.anythink.standin.AdControl;

import demo.game.HttpData;
import demo.game.PlatformManager;
import demo.topon.NativeExpress;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The host's part (the device and the system) for the launcher and the tests. */
public class Host {

    private static GameServer server;

    /** The game server stand-in on the tests' loopback port, started once. */
    public static GameServer server() throws Exception {
        if (server == null) {
            server = new GameServer(Integer.getInteger("sy.port"), "stubs/server/private_key.pem");
        }
        return server;
    }

    /** Each test starts with no fill, nothing on screen, no green build and no requests seen. */
    public static void reset() throws Exception {
        server().requests.clear();
        server().green = 0;
        AdControl.reset();
        PlatformManager.isGreen = 0;
        setStatic(NativeExpress.class, "nativeAd", null);
    }

    /** The device's android id, then MainActivity built, created, started, resumed and shown, and its settings applied. */
    public static ActivityController<MainActivity> start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitSettings(1);
        return main;
    }

    /** Waits up to 10 s until the settings' answer has been applied this often in the test, then runs the looper. */
    public static void awaitSettings(int times) throws Exception {
        for (int i = 0; ShadowLog.getLogsForTag("PlatformManager::").stream()
                .filter(log -> log.msg.startsWith("gameSetting isGreen")).count() < times; i++) {
            if (i == 100) {
                throw new AssertionError("settings applied fewer than " + times + " times");
            }
            Thread.sleep(100);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity that the app started last, as the system does; null when none. */
    public static ActivityController<? extends Activity> launchNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** Waits up to 10 s for a request to the stand-in server whose line holds every part. */
    public static String awaitRequest(String... parts) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (String line : server().requests) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request with " + String.join(", ", parts) + " in " + server().requests);
    }

    /** How many requests to the stand-in server hold this part. */
    public static long serverRequests(String part) {
        return server.requests.stream().filter(line -> line.contains(part)).count();
    }

    /** Makes one HttpData call and waits for the answer that it hands its callback. */
    public static String call(Consumer<HttpData.CallBack> request) throws Exception {
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        request.accept(answer::add);
        String result = answer.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no answer");
        }
        return result;
    }

    /** Sets a static field of the app, where a test starts from a known state. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
