/*
 * Builds and runs the right-hand area of the web container's title bar. That area holds a share
 * icon, a single menu button, or an overflow icon that opens a popup list of menu items.
 * decorateTitleBar creates the area, the share button and the popup. buildComplete stores the
 * container and registers two JS bridge handlers: one hides the area, the other fills it from a
 * JSON menu description. onPageStarted clears leftover menu views, and onProgressChange adds the
 * share button once loading passes 88. The mIsHaveGotRightMenu flag marks the area as claimed by
 * outside code, which keeps page-start clearing and the show-menu handler away from it.
 */
package com.iqiyi.webcontainer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.iqiyi.webcontainer.interactive.QYWebContainerWndClass;
import com.iqiyi.webcontainer.interactive.QYWebCustomNav;
import com.iqiyi.webcontainer.model.WebViewMenuItem;
import com.iqiyi.webcontainer.utils.CommonWebViewHelper;
import com.iqiyi.webcontainer.webview.QYWebviewBusinessUtil;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerBundle;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.webview.R;

/**
 * 默认实现window的内部容器
 */
public class QYWebWndClassImpleAll extends QYWebContainerWndClass {

    public static String getClassName() {
        return QYWebWndClassImpleAll.class.getName();
    }

    public static final String TAG = "QYWebWndClassImpleAll";

    /**
     * Bridge action names registered in buildComplete: HIDE collapses the right area, SHOW
     * rebuilds it from the page's menu JSON.
     */
    public static final String JSBRIDGE_HIDE_MENU = "JSBRIDGE_HIDE_MENU";
    public static final String JSBRIDGE_SHOW_MENU = "JSBRIDGE_SHOW_MENU";

    /**
     * Default share icon, built in decorateTitleBar but only attached by showShareButtonIfNeed
     * when the right area is empty.
     */
    private ImageView mShareButton;
    /**
     * Overflow icon put in the right area when there is more than one menu item; tapping it
     * toggles mMorePopWindow.
     */
    private ImageView mMoreOperationView;

    /**
     * Popup whose content holds mRightMenuParent; addRightMenuItem replaces the rows in that list.
     */
    private PopupWindow mMorePopWindow;
    private LinearLayout mRightMenuParent;
    /**
     * Set by getRightRelativeLayout; while true, onPageStarted and the JSBRIDGE_SHOW_MENU handler
     * leave the right area untouched.
     */
    private boolean mIsHaveGotRightMenu = false;

    //将右上角按钮改为广义的可定制布局，并支持动态加减view
    private RelativeLayout mTitleBarRightView;
    /**
     * Set in buildComplete and replaced by the calling activity in the show-menu handler; click
     * listeners read it at click time, so they act on the latest container.
     */
    private QYWebContainer webContainer;

    public QYWebWndClassImpleAll() {
    }

    @Override
    public void decorateTitleBar(QYWebCustomNav qyWebContainerNav) {
        // The right area is created and attached before the share button and overflow icon are
        // built, but neither button is added to it here.
        super.decorateTitleBar(qyWebContainerNav);
        /**添加分享按钮【默认实现】**/
        initAndAddTitleBarRightView(qyWebContainerNav);
        initShareButton();
        initMoreOperationItemLayout();
    }

    /**
     * 获取WebActivity右上角分享按钮区域的控件，方便开发者自定义分享按钮的行为
     */
    public RelativeLayout getRightRelativeLayout() {
        // Handing out the area marks it as used, so later page loads and show-menu bridge calls
        // won't clear or rebuild what the caller puts in it.
        mIsHaveGotRightMenu = true;
        return mTitleBarRightView;
    }

    /**
     * Same view as getRightRelativeLayout, but the area is not marked as used.
     */
    public RelativeLayout getRightRelativeLayoutNew() {
        return mTitleBarRightView;
    }

    public void setRightMenuHaveBeenUsed(boolean used) {
        mIsHaveGotRightMenu = used;
    }

    public boolean isRightMenuHaveBeenUsed() {

        return mIsHaveGotRightMenu;
    }

    private void initAndAddTitleBarRightView(QYWebCustomNav qyWebContainerNav) {
        // The returned view has been detached from any earlier parent, so it can be appended to
        // this nav bar; a null view (no context) is skipped by addView.
        RelativeLayout rightView = getTitleBarRightView(this.getContext());
        addView(qyWebContainerNav, rightView, null);
    }

    private RelativeLayout getTitleBarRightView(Context context) {
        // Created lazily and then reused; the block below detaches it, because adding a view that
        // still has a parent throws in Android.
        if (mTitleBarRightView == null) {
            initTitleBarRightView(context);
        }

        try {
            if (mTitleBarRightView != null) {
                if (mTitleBarRightView.getParent() != null) {
                    if (mTitleBarRightView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mTitleBarRightView.getParent()).removeView(mTitleBarRightView);
                    }
                }
            }
        } catch (Throwable e) {
            // If detaching fails, a fresh view replaces the old one so the caller still gets a
            // view with no parent.
            initTitleBarRightView(context);
        }

        return mTitleBarRightView;
    }

    private void initTitleBarRightView(Context context) {
        if (context != null) {
            mTitleBarRightView = new RelativeLayout(context.getApplicationContext());
            // Wrap-content size with END|CENTER_VERTICAL gravity pins the area to the trailing
            // edge of the bar, vertically centred.
            FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rightParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            mTitleBarRightView.setLayoutParams(rightParams);
        }
    }

    private void initShareButton() {
        mShareButton = new ImageView(this.getContext());
        mShareButton.setImageResource(R.drawable.webview_share_drawable);
        mShareButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.v(TAG, "onclick");
                // Shares the current panel's page with the source tag "titlebar"; webContainer is
                // the one set in buildComplete.
                QYWebviewBusinessUtil.shareToThirdParty(webContainer.getWebcorePanel(), "titlebar");
            }
        });
        // 35dp wide, full bar height, 3dp right margin; addRightMenuItem gives the overflow icon
        // the same size.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIUtils.dip2px(35), ViewGroup.LayoutParams.MATCH_PARENT);
        rl.rightMargin = UIUtils.dip2px(3);
        mShareButton.setLayoutParams(rl);
    }

    public void showShareButtonIfNeed(QYWebContainer qyWebContainerToDock) {
        //分享按钮 未被占用 位置上未有menu信息/menu信息为空占位
        if (mTitleBarRightView != null) {
            // Adds the button only if nothing occupies the area, whether a bridge menu or an
            // earlier share button. Repeated progress callbacks therefore add it at most once.
            if (mTitleBarRightView.getChildCount() == 0) {

                if (qyWebContainerToDock.getShowShareButton()) {
                    mTitleBarRightView.setVisibility(View.VISIBLE);
                    addView(mTitleBarRightView, mShareButton, null);
                }
            }
        }
    }

    @Override
    public void buildComplete(final QYWebContainer webContainer, QYWebContainerConf webContainerConf, QYWebviewCoreBridgerBundle onBridger) {
        super.buildComplete(webContainer, webContainerConf, onBridger);
        this.webContainer = webContainer;

        // Work is posted to the UI thread before touching views. Hiding also clears the
        // container's share flag, so showShareButtonIfNeed won't add the share button afterwards.
        onBridger.register(JSBRIDGE_HIDE_MENU, new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(final Activity activity, QYWebviewCorePanel corePanel, JSONObject arguments, QYWebviewCoreCallback callback) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mTitleBarRightView) {
                            mTitleBarRightView.setVisibility(View.GONE);
                            if (activity instanceof QYWebContainer) {
                                ((QYWebContainer) activity).setShowShareButton(false);
                            }
                        }
                    }
                });
            }
        });

        onBridger.register(JSBRIDGE_SHOW_MENU, new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(final Activity activity, QYWebviewCorePanel corePanel, final JSONObject arguments, QYWebviewCoreCallback callback) {
                // The call is ignored entirely when outside code has claimed the area.
                if (!isRightMenuHaveBeenUsed()) {
                    if (mTitleBarRightView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitleBarRightView.setVisibility(View.VISIBLE);
                                if (arguments != null) {
                                    // "share" defaults to true; false clears the container's share
                                    // flag and leaves the share entry out.
                                    Boolean shareIsShow = arguments.optBoolean("share", true);
                                    if (!shareIsShow && activity instanceof QYWebContainer) {
                                        ((QYWebContainer) activity).setShowShareButton(false);
                                    }

                                    List<WebViewMenuItem> menuList = new ArrayList<>();
                                    try {
                                        // A missing or null "menus" key becomes an empty array, so
                                        // the list may end up with only the share item.
                                        JSONArray menuArray = arguments.isNull("menus") ? new JSONArray() : arguments.getJSONArray("menus");
                                        if (shareIsShow) {
                                            WebViewMenuItem shareItem = new WebViewMenuItem();
                                            shareItem.action = "ACTION_SHARE";
                                            shareItem.text = "分享";
                                            menuList.add(shareItem);
                                        }

                                        // Each entry becomes an ACTION_LINK item; missing icon,
                                        // text or link fields come back as empty strings from
                                        // optString.
                                        for (int i = 0; i < menuArray.length(); i++) {
                                            JSONObject tempJo = menuArray.optJSONObject(i);
                                            WebViewMenuItem menuItem = new WebViewMenuItem();
                                            menuItem.action = "ACTION_LINK";
                                            menuItem.icon = tempJo.optString("icon");
                                            menuItem.text = tempJo.optString("text");
                                            menuItem.link = tempJo.optString("link");
                                            menuList.add(menuItem);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (activity instanceof QYWebContainer) {
                                        // Clicks on the new menu views target the activity that
                                        // made the bridge call.
                                        QYWebWndClassImpleAll.this.webContainer = (QYWebContainer) activity;
                                    }
                                    // For example, share=true with two menus gives three items, so
                                    // the popup form is used; share=false with one menu gives a
                                    // single text button; share=false with no menus adds nothing.
                                    if (menuList.size() > 0) {
                                        if (menuList.size() == 1) {
                                            addRightMenuItem(activity, new View[]{createMenuButtonView(menuList.get(0))});
                                        } else {
                                            addRightMenuItem(activity, createMenuItemView(menuList));
                                        }
                                    }

                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Public entry that also clears the share flag first, even when items is empty. One view
     * replaces the area's contents directly; several views go into the popup list, and the area
     * shows only the overflow icon.
     */
    public void addRightMenuItem(Activity activity, View[] items) {
        if (activity instanceof QYWebContainer) {
            ((QYWebContainer) activity).setShowShareButton(false);
        }
        if (items != null && items.length > 0) {
            if (items.length == 1) {
                removeAllViews(mTitleBarRightView);
                addView(mTitleBarRightView, items[0], null);
            } else {
                removeAllViews(mTitleBarRightView);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIUtils.dip2px(35), ViewGroup.LayoutParams.MATCH_PARENT);
                rl.rightMargin = UIUtils.dip2px(3);
                addView(mTitleBarRightView, mMoreOperationView, rl);

                // The popup list is emptied before refilling, so rows from an earlier menu don't
                // pile up.
                removeAllViews(mRightMenuParent);
                for (View item : items) {
                    addView(mRightMenuParent, item, null);
                }
            }
        }
    }

    private void initMoreOperationItemLayout() {
        mMoreOperationView = new ImageView(getContext());
        mMoreOperationView.setImageResource(R.drawable.webview_more_operation);
        mMoreOperationView.setPadding(0, 0, UIUtils.dip2px(3), 0);
        // Must run after mMoreOperationView exists, because the popup's toggle listener is
        // attached to it.
        addOperationForClickMoreOperationItem();
    }

    private void addOperationForClickMoreOperationItem() {
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.phone_common_webview_menu, null);
        mRightMenuParent = (LinearLayout) menuView.findViewById(R.id.common_webview_menu_parent);
        mMorePopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a non-null transparent background, so taps outside
        // the popup dismiss it.
        mMorePopWindow.setFocusable(true);
        mMorePopWindow.setOutsideTouchable(true);
        mMorePopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mMorePopWindow.setAnimationStyle(R.style.top_menu_anim);

        mMoreOperationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mMorePopWindow) {
                    if (mMorePopWindow.isShowing()) {
                        mMorePopWindow.dismiss();
                    } else {
                        mMorePopWindow.showAsDropDown(mMoreOperationView);
                    }
                }
            }
        });
    }

    /**
     * Builds the single-button form: ACTION_SHARE becomes an icon, anything else becomes a text
     * label. An item with empty text yields null, which addView then skips.
     */
    private View createMenuButtonView(final WebViewMenuItem item) {
        if ("ACTION_SHARE".equals(item.action)) {
            ImageView shareView = new ImageView(getContext());
            shareView.setPadding(0, 0, 20, 0);
            shareView.setImageResource(com.iqiyi.qywebcontainer.R.drawable.webview_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webContainer != null && webContainer.getWebcorePanel() != null) {
                        webContainer.getWebcorePanel().shareToThirdParty("titlebar");
                    }
                }
            });
            return shareView;
        } else {
            final String menuName = item.text;
            if (StringUtils.isEmpty(menuName)) {
                return null;
            }
            String truncMenuName;
            // Labels are cut to their first four characters; a six-character name shows only its
            // first four.
            if (menuName.length() > 4) {
                truncMenuName = menuName.substring(0, 4);
            } else {
                truncMenuName = menuName;
            }

            TextView menuText = new TextView(getContext());
            menuText.setText(truncMenuName);
            menuText.setTextColor(Color.parseColor("#c8c8c8"));
            menuText.setTextSize(14);
            // The 20 padding is in raw pixels, unlike the dip-converted sizes elsewhere.
            menuText.setPadding(0, 0, 20, 0);

            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One fixed router link opens the online-service activity with
                    // MYMAIN_ONLINE_SERVICE; any other link loads in the current panel through
                    // loadUrlWithOutFilter.
                    if (item.link.equals("iqiyi://router/online_service_new")) {
                        CommonWebViewHelper.getInstance().explicitInvokeCommonOnLineServiceActivityWithParams(getContext(), "ONLINE_SERVICE_URL",
                                MYMAIN_ONLINE_SERVICE);
                    } else {
                        if (webContainer != null && webContainer.getWebcorePanel() != null) {
                            webContainer.getWebcorePanel().loadUrlWithOutFilter(item.link);
                        }
                    }
                }
            });

            return menuText;
        }
    }

    private View[] createMenuItemView(List<WebViewMenuItem> menuList) {
        // One inflated row per item, in list order, so the share row comes first when present;
        // every row's click also dismisses the popup.
        View[] menuItemView = new View[menuList.size()];
        int index = 0;
        for (WebViewMenuItem menu : menuList) {
            View menuItem = LayoutInflater.from(getContext()).inflate(com.iqiyi.qywebcontainer.R.layout.webview_menu_item_dynamic, null);
            RelativeLayout rl = (RelativeLayout) menuItem.findViewById(com.iqiyi.qywebcontainer.R.id.menu_item);
            QiyiDraweeView menuItemIcon = (QiyiDraweeView) menuItem.findViewById(com.iqiyi.qywebcontainer.R.id.menu_item_icon);
            TextView menuItemText = (TextView) menuItem.findViewById(com.iqiyi.qywebcontainer.R.id.menu_item_text);
            menuItemText.setText(menu.text);

            if ("ACTION_SHARE".equals(menu.action)) {
                menuItemIcon.setImageResource(com.iqiyi.qywebcontainer.R.drawable.webview_menu_item_share);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webContainer != null && webContainer.getWebcorePanel() != null) {
                            webContainer.getWebcorePanel().shareToThirdParty("titlebar");
                        }
                        dismissMorePopUpWindow();
                    }
                });
            } else {
                final String link = menu.link;
                // Known menu names get a bundled icon first, then a non-empty icon URL from the
                // page overrides it.
                int iconResourceId = getIconResource(menu.text);
                if (iconResourceId != -1) {
                    menuItemIcon.setImageResource(iconResourceId);
                }
                if (!StringUtils.isEmpty(menu.icon)) {
                    menuItemIcon.setImageURI(Uri.parse(menu.icon));
                }
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webContainer != null && webContainer.getWebcorePanel() != null) {
                            webContainer.getWebcorePanel().loadUrlWithOutFilter(link);
                        }
                        dismissMorePopUpWindow();
                    }
                });
            }

            menuItemView[index++] = menuItem;
        }

        return menuItemView;
    }

    public void dismissMorePopUpWindow() {
        // Dismisses only when the popup exists and is showing, so it is harmless to call at any
        // time.
        if (mMorePopWindow != null && mMorePopWindow.isShowing()) {
            mMorePopWindow.dismiss();
        }
    }

    /**
     * Maps three fixed menu names to bundled drawables; -1 means no match and leaves the inflated
     * row's default icon.
     */
    private int getIconResource(String menuItemName) {
        if ("获奖记录".equals(menuItemName)) {
            return com.iqiyi.qywebcontainer.R.drawable.phone_activity_webview_more_menu_record;
        }
        else if ("修改信息".equals(menuItemName)) {
            return com.iqiyi.qywebcontainer.R.drawable.phone_activity_webview_more_menu_modify_info;
        }
        else if ("联系客服".equals(menuItemName)) {
            return com.iqiyi.qywebcontainer.R.drawable.phone_activity_webview_more_menu_contact_service;
        }

        return -1;
    }

    /**
     * Address passed to the online-service activity when a menu link points at the online-service
     * router page.
     */
    private static final String MYMAIN_ONLINE_SERVICE = "https://help.example/m/?entry=app-help";

    @Override
    public void onProgressChange(QYWebContainer qyWebContainerToDock, int progress) {
        super.onProgressChange(qyWebContainerToDock, progress);
        // Past 88 the share button is decided; later calls do nothing new, because
        // showShareButtonIfNeed only adds to an empty area.
        if (progress > 88) {
            showShareButtonIfNeed(qyWebContainerToDock);
        }
    }

    @Override
    public void onPageStarted(QYWebviewCorePanel qYWebviewCorePanel, WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(qYWebviewCorePanel, webview, url, favicon);

        // The container's share flag is switched back on for a new page when the panel has a share
        // popup, undoing a hide from the previous page.
        if (qYWebviewCorePanel.getSharePopWindow() != null && qYWebviewCorePanel.mHostActivity instanceof QYWebContainer) {
            ((QYWebContainer) qYWebviewCorePanel.mHostActivity).setShowShareButton(true);
        }
        if (!isRightMenuHaveBeenUsed()) {
            //右上角区域未被占用时，清空上一页留下的菜单
            if (mTitleBarRightView != null) {
                removeAllViews(mTitleBarRightView);

            }
        }
    }

    /**
     * A null parent or child is ignored, and add failures are only logged, so menu code can pass
     * views that may be null.
     */
    private static void addView(ViewGroup viewGroup, View child, ViewGroup.LayoutParams params) {
        if (viewGroup != null && child != null) {
            try {
                if (params == null) {
                    viewGroup.addView(child);
                } else {
                    viewGroup.addView(child, params);
                }
            } catch (Throwable throwable) {
                ExceptionUtils.printStackTrace(throwable);
            }
        }
    }

    /**
     * A null group is ignored and failures are only logged.
     */
    private static void removeAllViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            try {
                viewGroup.removeAllViews();
            } catch (Throwable throwable) {
                ExceptionUtils.printStackTrace(throwable);
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Does not call super: the drawable goes only to the popup list's background, and null is
        // ignored.
        if (mRightMenuParent != null && background != null) {
            mRightMenuParent.setBackgroundDrawable(background);
        }
    }

    public ImageView getShareButton() {
        return mShareButton;
    }

    public ImageView getMoreOperationView() {
        return mMoreOperationView;
    }
}
