/*
 * Builds the title bar in code: a 48dp bar with two square buttons at the start, a centred title
 * and a hidden 1px bottom line. conf copies a configuration's title and colours onto these views,
 * and showCloseButton toggles the second button. NavButton draws its glyph in every onDraw from
 * mNormalColor, so a colour change shows only after invalidate.
 */
package com.iqiyi.webcontainer.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.webcontainer.utils.QYWebResolution;

/**
 * The container's title bar: a finish (back) button, a close button shown once the page has
 * history, the title in the middle and a bottom line. Window classes add their own views to it.
 */
public class QYWebCustomNav extends FrameLayout {

    public TextView mTitleLabel;
    public View mBottomLine;
    public NavButton mFinishButton;
    public NavButton mCloseButton;

    public QYWebCustomNav(Context context) {
        super(context);
        int height = QYWebResolution.dip2px(context, 48);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(Color.rgb(25, 25, 25));

        mFinishButton = new NavButton(context, false);
        // Each button is a square as wide as the bar is tall.
        LayoutParams finishParams = new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL);
        addView(mFinishButton, finishParams);

        mCloseButton = new NavButton(context, true);
        LayoutParams closeParams = new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL);
        // Shifting by one button width puts the close button right after the finish button instead
        // of on top of it.
        closeParams.leftMargin = height;
        mCloseButton.setVisibility(View.GONE);
        addView(mCloseButton, closeParams);

        mTitleLabel = new TextView(context);
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitleLabel.setTextColor(Color.WHITE);
        mTitleLabel.setSingleLine(true);
        mTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        mTitleLabel.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Margins of two button widths on both sides keep the title centred on the bar while
        // clearing both buttons; at 48dp the title box gives up 96dp on each side.
        titleParams.leftMargin = height * 2;
        titleParams.rightMargin = height * 2;
        addView(mTitleLabel, titleParams);

        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(Color.rgb(229, 229, 229));
        mBottomLine.setVisibility(View.GONE);
        // The line is one pixel high, not one dp.
        addView(mBottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    public void showCloseButton(boolean show) {
        mCloseButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies a configuration: title (when given) and the bar's colours.
     */
    public void conf(QYWebContainerConf conf) {
        if (conf == null) {
            return;
        }
        // An empty or null title keeps the text already shown.
        if (!TextUtils.isEmpty(conf.mTitleText)) {
            mTitleLabel.setText(conf.mTitleText);
        }
        mTitleLabel.setTextColor(conf.mTitleTextColor);
        setBackgroundColor(conf.mNavigationBarBackgroundColor);
        mFinishButton.mNormalColor = conf.mNavigationBarFinishBtnColor;
        mCloseButton.mNormalColor = conf.mNavigationBarCloseBtnColor;
        // onDraw reads mNormalColor, so without invalidate the buttons keep their old colour until
        // something else redraws them.
        mFinishButton.invalidate();
        mCloseButton.invalidate();
    }

    /**
     * A bar button that draws its own glyph in mNormalColor: a back arrow, or a cross for the close
     * button and for a finish button with mFinishStyle 1.
     */
    public static class NavButton extends ImageView {
        public int mNormalColor = 0xFFB0B0B0;
        public int mFinishStyle = 0;
        private final boolean mIsClose;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NavButton(Context context, boolean isClose) {
            super(context);
            mIsClose = isClose;
            mPaint.setStrokeWidth(QYWebResolution.dip2px(context, 2));
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // For a 144x144px button, cx = cy = 72 and r = 24. The cross then runs from (48,48) to
            // (96,96) and from (48,96) to (96,48); the arrow runs from (84,48) to (60,72) to
            // (84,96).
            float r = Math.min(getWidth(), getHeight()) / 6f;
            mPaint.setColor(mNormalColor);
            // conf never sets mFinishStyle, so a finish button shows the arrow unless a caller
            // sets it to 1.
            if (mIsClose || mFinishStyle == 1) {
                canvas.drawLine(cx - r, cy - r, cx + r, cy + r, mPaint);
                canvas.drawLine(cx - r, cy + r, cx + r, cy - r, mPaint);
            } else {
                canvas.drawLine(cx + r / 2, cy - r, cx - r / 2, cy, mPaint);
                canvas.drawLine(cx - r / 2, cy, cx + r / 2, cy + r, mPaint);
            }
        }
    }
}
