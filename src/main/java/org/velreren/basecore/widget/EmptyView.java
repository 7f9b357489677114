/*
 * Builds its layout in code: a vertical column, centred horizontally, holds a 160dp square
 * LottieAnimationView, a grey status line and a green tip that starts hidden. setNetError switches
 * the status text and the tip's visibility together. Taps on the tip go to whichever
 * TipsClickListener is set when the tap happens.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The page shown instead of content: an animation and a line of text; on a network error, also a
 * tip the user can tap for help.
 */
public class EmptyView extends RelativeLayout {

    private final LottieAnimationView mLottieView;
    private final TextView mText;
    private final TextView mTips;
    private TipsClickListener mTipsClickListener;

    public EmptyView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts dp to px: 160 times density, so 160 * 3.0 gives 480 px on a 3x screen; the cast
        // truncates fractions.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        mLottieView = new LottieAnimationView(context);
        column.addView(mLottieView, new LinearLayout.LayoutParams(size, size));
        mText = new TextView(context);
        mText.setTextColor(Color.rgb(153, 153, 153));
        mText.setText("页面加载失败，点击重试");
        column.addView(mText);
        mTips = new TextView(context);
        mTips.setTextColor(Color.rgb(35, 212, 30));
        mTips.setText("查看网络设置帮助");
        // GONE rather than INVISIBLE, so the hidden tip takes no space in the column.
        mTips.setVisibility(View.GONE);
        mTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener may be set after construction, and a null
                // listener makes the tap do nothing.
                if (mTipsClickListener != null) {
                    mTipsClickListener.onTipsClick();
                }
            }
        });
        column.addView(mTips);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only horizontal centring is set; vertically the column stays at the top of this view.
        params.addRule(CENTER_HORIZONTAL);
        addView(column, params);
    }

    /**
     * No animation is loaded here; callers set and play it through this view.
     */
    public LottieAnimationView getLottieView() {
        return mLottieView;
    }

    public void setNetError(boolean netError) {
        mText.setText(netError ? "网络不给力，点击重试" : "页面加载失败，点击重试");
        mTips.setVisibility(netError ? View.VISIBLE : View.GONE);
    }

    public void setTipsClickListener(TipsClickListener listener) {
        mTipsClickListener = listener;
    }

    public interface TipsClickListener {
        void onTipsClick();
    }
}
