/*
 * Renders a TextView as a download button whose rounded background, progress fill and centered
 * label all depend on an integer state code. Callers drive it through setState and setProgress,
 * and both can rebuild the label through updateText. onDraw paints the background and then the
 * label, picking colors from mState. Fill and text colors and the corner radius come from styled
 * attributes in the constructor and can be changed later with setters. TextView's own text is kept
 * empty, so the only visible label is mCurrentText drawn by hand.
 */
package com.iqiyi.webcontainer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.qywebcontainer.R;

public class WebDownloadButtonView extends AppCompatTextView {
    private Paint mBackgroundPaint; //背景画笔
    private Paint mTextPaint; //文字画笔
    private CharSequence mCurrentText; //当前需要绘制的文字
    /**
     * State code handled by updateText, drawBackground and drawText: -2, -1, 0, 1, 2, 3 or 6. For
     * any other value both draw switches paint nothing and the label is left as it was.
     */
    private int mState;
    private int mButtonRadius; //按钮圆角
    private int mBackgroundColor; //按钮背景色
    private int mTextCoverColor; //进度覆盖文字颜色
    private int mBackgroundCoverColor; //进度覆盖背景色
    private int mTextColor; //文字颜色
    private String url; //地址
    private String mApkName; //下载apk名字信息
    private int mMaxProgress = 100; //最大进度
    private int mMinProgress = 0; //最小进度
    private int mProgress; //当前进度

    public WebDownloadButtonView(Context context) {
        this(context, null);
    }

    public WebDownloadButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebDownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    /**
     * 初始化方法。
     */
    private void init() {
        mMaxProgress = 100; //默认最大进度为100
        mMinProgress = 0; //默认最小进度为0
        mProgress = 0; //初始进度为0

        //背景画笔init
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true); //抗锯齿
        mBackgroundPaint.setStyle(Paint.Style.FILL); //实心


        //文字-进度画笔init
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true); //抗锯齿
        mTextPaint.setTextSize(getTextSize()); //文字大小/尺寸

        // Software layering makes the view render offscreen, so the SRC_ATOP fill in
        // drawBackground composites only against pixels this view has already drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mTextPaint);

        mState = -2; //-2是正常，点击后开启下载
        // Copied once from TextView's default color. The overridden setTextColor keeps the two in
        // step afterwards.
        mTextColor = getTextColors().getDefaultColor();

        updateText(mState);

        invalidate(); //重绘
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even if reading a color throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadButtonView);
        try {
            mBackgroundColor = typedArray.getColor(R.styleable.DownloadButtonView_dbv_background_color, Color.parseColor("#F5F5F5"));
            mBackgroundCoverColor = typedArray.getColor(R.styleable.DownloadButtonView_dbv_background_cover_color, Color.parseColor("#23D41E"));
            mTextCoverColor = typedArray.getColor(R.styleable.DownloadButtonView_dbv_text_cover_color, Color.parseColor("#FFFFFF"));
            // With no radius attribute the value is 0, which gives square corners.
            mButtonRadius = typedArray.getDimensionPixelSize(R.styleable.DownloadButtonView_dbv_radius, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Does nothing when the state is unchanged. With isChangeText false the old label stays:
     * moving to state 1 that way keeps the previous words until setProgress calls updateText.
     */
    public void setState(int state, boolean isChangeText) {
        if (mState != state) {

            if (isChangeText) {
                updateText(state);
            }

            mState = state;

            invalidate();
        }
    }

    /**
     * States without a case leave mCurrentText as it is. State 1 builds the label from mProgress,
     * so progress 45 gives "45%".
     */
    private void updateText(int state) {
        switch (state) {
            case -2://下载
                setCurrentText(getResources().getString(R.string.web_phone_ad_download_start));
                break;
            case -1://重新下载
                setCurrentText(getResources().getString(R.string.web_phone_ad_download_restart));
                break;
            case 0://继续
                setCurrentText(getResources().getString(R.string.web_phone_ad_download_continue));
                break;
            case 1://下载中
                setCurrentText(mProgress + "%");
                break;
            case 2://立即安装
                setCurrentText(getResources().getString(R.string.web_phone_ad_apk_install));
                break;
            case 3://等待
                setCurrentText(getResources().getString(R.string.web_phone_ad_download_wait));
                break;
            case 6://打开
                setCurrentText(getResources().getString(R.string.web_phone_ad_apk_open));
                break;

        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Any text passed in, including from XML, is swapped for an empty string. This keeps
        // super.onDraw from drawing a second label, and setCurrentText is the only way to show
        // words.
        super.setText("", type);

    }

    public void setApkName(String apkName) {
        this.mApkName = apkName;
    }

    public String getApkName() {
        return mApkName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        // Only values from mMinProgress up to mMaxProgress update text and redraw;
        // out-of-range values are set to 0 or 100 without redraw, whatever min and max are.
        if (progress >= mMinProgress && progress <= mMaxProgress) { //progress在最小/最大进度范围内
            // updateText runs with the current state, so the label only changes here while the
            // state is 1.
            this.mProgress = progress; //直接赋值
            updateText(mState);

            invalidate(); //重绘
        } else if (progress < mMinProgress) {
            // Out-of-range values change mProgress but do not refresh the label or redraw.
            this.mProgress = 0;
        } else if (progress > mMaxProgress) {
            this.mProgress = 100;
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /***回调*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); //继承

        drawBackground(canvas); //绘制背景
        drawText(canvas); //绘制文字进度
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {
        RectF backgroundRect = new RectF(); //矩形
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = getMeasuredWidth();//获取组件宽
        backgroundRect.bottom = getMeasuredHeight();//获取组件高

        switch (mState) {
            case -1:
            case 0:
            case 1:
            case 3://3等待
            {
                // The + 0f forces float division, since integer division would give 0 for any
                // progress below max. Width 300, progress 45 and max 100 give 300 * 0.45 = 135.
                float progressRight = backgroundRect.right * (mProgress / (mMaxProgress + 0f));
                mBackgroundPaint.setColor(mBackgroundColor);

                // Layer one
                canvas.save();

                canvas.drawRoundRect(backgroundRect, mButtonRadius, mButtonRadius, mBackgroundPaint);


                //重新画，覆盖mBackgroundPaint
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                mBackgroundPaint.setColor(mBackgroundCoverColor);
                // SRC_ATOP paints the cover color only over pixels the rounded rect already
                // covers, so the progress bar keeps the rounded corners.
                mBackgroundPaint.setXfermode(xfermode);

                //矩阵右边到进度尺度
                canvas.drawRect(backgroundRect.left, backgroundRect.top, progressRight, backgroundRect.bottom, mBackgroundPaint);

                canvas.restore();
                // Clearing the xfermode lets the solid fills for states -2, 2 and 6 draw normally
                // on later frames.
                mBackgroundPaint.setXfermode(null);

                break;
            }
            case -2:
            case 2://2安装
                // These states get a solid fill with the cover color and no progress bar.
                mBackgroundPaint.setColor(mBackgroundCoverColor);
                canvas.drawRoundRect(backgroundRect, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case 6://6打开
                mBackgroundPaint.setColor(mBackgroundCoverColor);
                canvas.drawRoundRect(backgroundRect, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
        }


    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        //统一高度
        float textHeight = (canvas.getHeight() - mTextPaint.descent() - mTextPaint.ascent()) / 2;
        // A null label becomes empty so measureText and drawText get a real string.
        if (null == mCurrentText) {
            mCurrentText = "";
        }
        //获取当前字符区域
        float textWidth = mTextPaint.measureText(mCurrentText.toString());
        // The text x is (width - textWidth) / 2. The baseline is (height - descent - ascent) / 2,
        // and ascent is negative. Height 100, ascent -30 and descent 8 give a baseline of (100 - 8
        // + 30) / 2 = 61.
        switch (mState) {
            case -2:
            case -1:
            case 0:
            case 1:
            case 3://3等待
                mTextPaint.setShader(null);
                mTextPaint.setColor(mTextColor);
                canvas.drawText(mCurrentText.toString(), (getMeasuredWidth() - textWidth) / 2, textHeight, mTextPaint);
                break;
            case 2://2安装
            case 6://6打开
                // On the solid cover fill of states 2 and 6, the label uses the cover text color
                // instead of the normal text color.
                mTextPaint.setColor(mTextCoverColor);
                canvas.drawText(mCurrentText.toString(), (getMeasuredWidth() - textWidth) / 2, textHeight, mTextPaint);
                break;
        }

    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public int getMinProgress() {
        return mMinProgress;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getmBackgroundCoverColor() {
        return mBackgroundCoverColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getTextCoverColor() {
        return mTextCoverColor;
    }

    /**
     * Stores the label without calling invalidate. A later updateText from setState or setProgress
     * may replace it.
     */
    public void setCurrentText(CharSequence currentTex) {
        this.mCurrentText = currentTex;
    }

    public float getButtonRadius() {
        return mButtonRadius;
    }

    /**
     * The current progress is not re-clamped. The new bound applies to later setProgress calls and
     * to the fill ratio at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.mMinProgress = minProgress;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public void setBackgroundCoverColor(int backgroundCoverColor) {
        this.mBackgroundCoverColor = backgroundCoverColor;
    }

    @Override
    public void setTextColor(int textColor) {
        // Updates TextView's color and the color used by drawText at the same time.
        super.setTextColor(textColor);
        this.mTextColor = textColor;
    }

    public void setTextCoverColor(int textCoverColor) {
        this.mTextCoverColor = textCoverColor;
    }

    /**
     * The new radius shows at the next redraw, because this setter does not call invalidate.
     */
    public void setButtonRadius(int buttonRadius) {
        this.mButtonRadius = buttonRadius;
    }
}
