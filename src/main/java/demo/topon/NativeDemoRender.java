/*
 * Renders native ads into a vertical white layout holding one black title TextView. createView
 * builds the layout, renderAdView fills the title from the ad and records it as the only clickable
 * view, and getClickView hands that list to whoever registers clicks.
 */
package demo.topon;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告渲染: 一个显示广告标题的视图, 标题即点击区域。
 */
public class NativeDemoRender implements ATNativeAdRenderer {

    private Context mContext;
    private List<View> mClickView = new ArrayList<>();

    public NativeDemoRender(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context) {
        // Builds with the context given to the constructor, not the one passed to this method.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(mContext);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        layout.addView(title);
        return layout;
    }

    @Override
    public void renderAdView(View view, NativeAd ad) {
        // Depends on the layout from createView, where child 0 is the title; any other view shape
        // throws ClassCastException.
        TextView title = (TextView) ((LinearLayout) view).getChildAt(0);
        title.setText(ad.getTitle());
        // Cleared on each render so the list holds only the title of the ad shown last.
        mClickView.clear();
        mClickView.add(title);
    }

    //可点击的视图
    public List<View> getClickView() {
        return mClickView;
    }
}
