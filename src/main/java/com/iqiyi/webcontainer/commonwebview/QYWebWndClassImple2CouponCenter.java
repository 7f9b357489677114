/*
 * Customizes the web container's title bar for a coupon page and lets the H5 page claim a
 * title-bar click. decorateTitleBar adds a right-aligned holder to the nav bar and puts a white
 * text button in it. buildComplete registers the JSBRIDGE_INTERCEPTE_CLICK bridge action, which
 * stores the page's callback on the UI thread. Tapping the button invokes that stored callback
 * with result 1, so clicks do nothing until the page has called the bridge.
 * createDifferentWebViewConfigurationByActions returns a configuration only for open_integral_rule
 * and null for any other action.
 */
package com.iqiyi.webcontainer.commonwebview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.iqiyi.webcontainer.interactive.QYWebContainerWndClass;
import com.iqiyi.webcontainer.interactive.QYWebCustomNav;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerBundle;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.JsonUtil;
import com.qiyi.baselib.utils.StringUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 金币商城领券中心
 */

public class QYWebWndClassImple2CouponCenter extends QYWebContainerWndClass {
    public static final String K = "QYWebWndClassImple2CouponCenter";
    public static final String TAG = K;

    public static String getClassName(){
        return QYWebWndClassImple2CouponCenter.class.getName();
    }

    public static final String JSBRIDGE_HIDE_MENU = "JSBRIDGE_HIDE_MENU";
    public static final String JSBRIDGE_SHOW_MENU = "JSBRIDGE_SHOW_MENU";
    public static final String JSBRIDGE_INTERCEPTE_CLICK = "JSBRIDGE_INTERCEPTE_CLICK";

    private ImageView mShareButton;
    private LinearLayout mRightMenuParent;
    private ImageView mMoreOperationView;
    /**
     * Created in initAndAddTitleBarRightView; setTitleBarRightView adds into it, so
     * decorateTitleBar must build it first.
     */
    private RelativeLayout mTitleBarRightView;
    private PopupWindow mMorePopWindow;

    private QYWebContainer webContainer;
    /**
     * Callback from the most recent JSBRIDGE_INTERCEPTE_CLICK call. It is null until the page
     * first calls the bridge and is replaced on each later call.
     */
    private QYWebviewCoreCallback mCallback;

    @Override
    public void decorateTitleBar(QYWebCustomNav fragmentBackNav) {
        super.decorateTitleBar(fragmentBackNav);

        // The holder must exist before the text view is added to it.
        initAndAddTitleBarRightView(fragmentBackNav);
        setTitleBarRightView("我的代金券", Color.WHITE, "intercepte_click_for_H5");
    }

    public void setTitleBarRightView(String text, int color, String interceptAction){
        // Null or empty text adds nothing to the bar.
        if(StringUtils.isEmpty(text)){
            return;
        }
        TextView textView=new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);
        textView.setTextSize(14);
        textView.setPadding(0, 0, 20, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    // Builds a JSON object from the paired keys and values, giving data null and
                    // result 1.
                    mCallback.invoke(JsonUtil.createJsonWithAfferentValue(Arrays.asList("data", "result"), Arrays.asList(null, 1)), true);
                }
            }
        });
        // The text fills the bar's height and takes only its own width.
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mTitleBarRightView.addView(textView, layoutparams);
    }

    public CommonWebViewConfiguration createDifferentWebViewConfigurationByActions(String action){
        CommonWebViewConfiguration commonWebViewConfiguration = null;
        // The rule page uses title bar style 1 and skips the automatically added parameters.
        if ("open_integral_rule".equals(action))
        {
            // 积分规则
            commonWebViewConfiguration = (new CommonWebViewConfiguration.Builder())
                    .setLoadUrl("http://h5.example/integral/rule")
                    .setTitleBarStyle(1)
                    .setDisableAutoAddParams(true)
                    .build();
        }
        else if ("open_integral_mall_feedback".equals(action))
        {
            // 商城反馈
        }

        return commonWebViewConfiguration;
    }


    private void initAndAddTitleBarRightView(QYWebCustomNav fragmentBackNav){
        mTitleBarRightView = new RelativeLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the holder at the end edge of the nav bar, centred vertically.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        mTitleBarRightView.setLayoutParams(lp);
        fragmentBackNav.addView(mTitleBarRightView);
    }

    @Override
    public void buildComplete(QYWebContainer webContainer, QYWebContainerConf conf, QYWebviewCoreBridgerBundle bundle) {
        super.buildComplete(webContainer, conf, bundle);
        this.webContainer = webContainer;

        bundle.register(JSBRIDGE_INTERCEPTE_CLICK, new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(Activity activity, QYWebviewCorePanel panel, JSONObject data, final QYWebviewCoreCallback callback) {

                // The store is posted to the UI thread, where onClick also reads mCallback, so
                // both access it on one thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback = callback;
                    }
                });
            }
        });
    }
}
