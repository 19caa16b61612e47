/*
 * Stand-in, not the mediation ad SDK: its start-up. The ads themselves are served by the stand-in
 * ad types, as com.anythink.standin.AdControl sets them.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {

    private static final String TAG = "ATSDK";
    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init appId: " + appId + " package: " + context.getPackageName());
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integrationChecking: stand-in SDK, no network adapters");
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug: " + debug);
    }
}
