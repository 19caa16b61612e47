/*
 * Stand-in, not the mediation ad SDK: the frame that holds a rendered native ad. The ad counts as
 * seen (impression) when the frame is attached to a window.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {

    NativeAd nativeAd;

    public ATNativeAdView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.impressed(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAd != null) {
            nativeAd.left();
        }
    }
}
