/*
 * Shows an ad-source text as a centered toast and keeps re-showing it so it stays up for a fixed
 * time, with a way to hide it early. showTips waits 3 seconds on a one-shot Timer, finds the
 * resumed activity by reflection on ActivityThread, and posts show to that activity's UI thread.
 * show re-shows the toast every 3.8 s and hides it after 20 s. The static toast and timer are
 * shared: each show first hides the earlier pair, and hideTips(String) clears both.
 */
package demo.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdsourceTips {


    /**
     * Only one toast and one repeating timer exist at a time; show and hide both replace or clear
     * these fields.
     */
    private static Toast toast;
    private static Timer timer;
    public static void showTips(String pAdsource) {

        Timer timer_first = new Timer();
        TimerTask timerTask_first = new TimerTask() {
            @Override
            public void run() {
                final Activity activity =getActivity();
                try{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                AdsourceTips.show(activity, pAdsource, 20000);
                                Log.d("AdsourceTips", "showAdsourceTips success");
                            }catch (Exception e){
                                Log.d("AdsourceTips", "showAdsourceTips Exception " + e);
                            }
                        }
                    });
                }catch(Exception e){
                    Log.d("AdsourceTips", "showAdsourceTips Exception " + e);
                }

                // Cancels this one-shot task. If getActivity returns null, the
                // NullPointerException from runOnUiThread is caught and logged above and nothing
                // is shown.
                cancel();
            }
        };
//		延迟3秒显示
        timer_first.schedule(timerTask_first, 3000);
    }

    public static void hideTips() {
    }

    public static void hideTips(String pAdsource) {
        hide();
    }
    private static void show(final Context context, final String text, final int duration){

        hide();
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // LENGTH_LONG lasts about 3.5 s, so a 3800 ms period leaves a short gap. With duration
        // 20000 the toast is shown at 0, 3.8, 7.6, 11.4, 15.2 and 19.0 s, six times in all, before
        // hide runs at 20 s.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3800);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // hide cancels this same timer, which also stops the repeating show task.
                hide();
            }
        }, duration);
    }
    /**
     * Can be called with nothing showing; the null checks turn it into a no-op.
     */
    private static void hide(){
        Log.d("AdsourceTips", "hide");
        if(toast != null){
            toast.cancel();
            toast = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Reads the hidden mActivities map of the current ActivityThread and returns the first record
     * whose paused field is false. It returns null when every activity is paused or when any
     * listed reflection step fails.
     */
    public static Activity getActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

}
