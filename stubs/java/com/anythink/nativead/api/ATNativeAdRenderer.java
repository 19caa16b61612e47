/*
 * Stand-in, not the mediation ad SDK: the app's renderer of a native ad, which
 * NativeAd.renderAdView takes.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

public interface ATNativeAdRenderer {
    /** The app's view for one ad. */
    View createView(Context context);

    /** Fills the view made by createView with the ad's content. */
    void renderAdView(View view, NativeAd ad);
}
