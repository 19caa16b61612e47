/*
 * Stand-in, not the mediation ad SDK: the control of the com.anythink stand-in. A run or a test
 * sets here whether each placement fills and at what eCPM, and acts as the viewer of the ad on
 * screen (watch to the end, click, close).
 */
package com.anythink.standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class AdControl {

    /** What the viewer can do with the ad on screen. */
    public interface Viewer {
        void watchToEnd();

        void click();

        void close();

        /** Only a video ad can fail to play. */
        default void failPlay() {
            throw new IllegalStateException("this ad plays no video");
        }
    }

    private static final String TAG = "AdControl";
    private static final Map<String, ATAdInfo> fills = new HashMap<>();
    private static final Set<ATAdInfo> expired = new HashSet<>();
    private static String showingPlacement;
    private static Viewer showing;

    private AdControl() {
    }

    /** The placement fills with this eCPM; its ad source is named after the placement. */
    public static void fill(String placementId, double ecpm) {
        fill(placementId, ecpm, 0, placementId + "_source");
    }

    public static synchronized void fill(String placementId, double ecpm, int networkFirmId, String networkPlacementId) {
        fills.put(placementId, new ATAdInfo(placementId, ecpm, networkFirmId, networkPlacementId));
    }

    public static synchronized void noFill(String placementId) {
        fills.remove(placementId);
    }

    /** The placement's loaded ads expire, as cached ads do after a while; its next loads fill as before. */
    public static synchronized void expire(String placementId) {
        ATAdInfo info = fills.get(placementId);
        expired.add(info);
        fill(placementId, info.getEcpm(), info.getNetworkFirmId(), info.getNetworkPlacementId());
    }

    /** Used by the stand-in ad types: whether a loaded ad has expired. */
    public static synchronized boolean expired(ATAdInfo info) {
        return expired.contains(info);
    }

    /** No placement fills and nothing is on screen. */
    public static synchronized void reset() {
        fills.clear();
        expired.clear();
        showing = null;
        showingPlacement = null;
    }

    /** The placement whose ad is on screen, or null. */
    public static synchronized String showing() {
        return showingPlacement;
    }

    public static void watchToEnd() {
        current().watchToEnd();
    }

    public static void click() {
        current().click();
    }

    public static void close() {
        leave().close();
    }

    /** The video on screen fails to play, and the ad leaves the screen. */
    public static void failPlay() {
        leave().failPlay();
    }

    private static synchronized Viewer leave() {
        Viewer viewer = current();
        showing = null;
        showingPlacement = null;
        return viewer;
    }

    private static synchronized Viewer current() {
        if (showing == null) {
            throw new IllegalStateException("no ad on screen");
        }
        return showing;
    }

    /** Used by the stand-in ad types: answers a load on the main thread, as the SDK does. */
    public static void load(String placementId, Consumer<ATAdInfo> loaded, Consumer<AdError> failed) {
        final ATAdInfo info;
        synchronized (AdControl.class) {
            info = fills.get(placementId);
        }
        Log.d(TAG, "load " + placementId + (info == null ? " no fill" : " fill ecpm " + info.getEcpm()));
        post(() -> {
            if (info == null) {
                failed.accept(new AdError("4001", "no fill for placement " + placementId));
            } else {
                loaded.accept(info);
            }
        });
    }

    /** Used by the stand-in ad types when an ad goes on screen. */
    public static synchronized void shown(String placementId, Viewer viewer) {
        Log.d(TAG, "show " + placementId);
        showingPlacement = placementId;
        showing = viewer;
    }

    /** Used by the stand-in ad types when an ad leaves the screen by itself. */
    public static synchronized void gone(Viewer viewer) {
        if (showing == viewer) {
            showing = null;
            showingPlacement = null;
        }
    }

    /** Runs on the main thread after the current message, as the SDK's callbacks do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
