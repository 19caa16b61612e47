/*
 * Stand-in, not the mediation ad SDK: one loaded native ad. renderAdView puts the app's rendered
 * view and a close button into the frame; prepare makes the click views clickable. Once on screen,
 * com.anythink.standin.AdControl acts as the viewer.
 */
package com.anythink.nativead.api;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.standin.AdControl;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    private final String placementId;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private final List<View> clickViews = new ArrayList<>();
    private TextView closeButton;
    private AdControl.Viewer viewer;

    NativeAd(String placementId, ATAdInfo info) {
        this.placementId = placementId;
        this.info = info;
    }

    public ATAdInfo getAdInfo() {
        return info;
    }

    public String getTitle() {
        return "Ad " + info.getNetworkPlacementId();
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void renderAdView(final ATNativeAdView view, ATNativeAdRenderer render) {
        view.removeAllViews();
        View content = render.createView(view.getContext());
        render.renderAdView(content, this);
        view.addView(content);

        closeButton = new TextView(view.getContext());
        closeButton.setText("X");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.DKGRAY);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(v -> {
            if (dislikeListener != null) {
                dislikeListener.onAdCloseButtonClick(view, info);
            }
        });
        view.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.nativeAd = this;
    }

    /**
     * The layoutParams argument is ignored in this stub, whereas the SDK uses it to place the
     * network's ad-choice mark inside the frame.
     */
    public void prepare(final ATNativeAdView view, List<View> views, FrameLayout.LayoutParams layoutParams) {
        clickViews.clear();
        if (views != null) {
            clickViews.addAll(views);
        }
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(view, info);
                }
            });
        }
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
        clickViews.clear();
    }

    void impressed(final ATNativeAdView view) {
        viewer = new AdControl.Viewer() {
            @Override
            public void watchToEnd() {
                if (eventListener != null) {
                    eventListener.onAdVideoEnd(view);
                }
            }

            @Override
            public void click() {
                if (!clickViews.isEmpty()) {
                    clickViews.get(0).performClick();
                }
            }

            @Override
            public void close() {
                closeButton.performClick();
            }
        };
        AdControl.shown(placementId, viewer);
        if (eventListener != null) {
            eventListener.onAdImpressed(view, info);
        }
    }

    void left() {
        AdControl.gone(viewer);
    }
}
