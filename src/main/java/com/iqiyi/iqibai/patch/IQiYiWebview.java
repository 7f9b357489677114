/*
 * Opens web pages in a separate webview activity and registers three named bridge handlers that
 * pages inside it can call. The single shared object holds one Context, set by init or taken from
 * AppActivity.instance on first use. Both page-opening methods pass that Context to
 * CommonWebViewHelper and cast it to Activity to apply a slide transition. registerSelfDefJsb
 * wires the platform-info and share handlers to UmengSdk and answers each page call through
 * createJsNeedJsonObject, which pairs a payload with a result code; the close handler instead
 * returns to AppActivity without replying.
 */
package com.iqiyi.iqibai.patch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iqiyi.iqibai.ddz.R;
import com.iqiyi.iqibai.utils.CallbackImp;
import com.iqiyi.webcontainer.utils.CommonWebViewHelper;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.JsonUtil;

import java.util.Arrays;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;

public class IQiYiWebview {
    /**
     * Created by the first getInstance call and reused afterwards, so the context field below
     * belongs to this one shared object.
     */
    private static IQiYiWebview instance;
    private Context context = null;
    private static final String TAG = "IQiYiWebview";
    private static final String JSBRIDGE_DEF_PLATFORMINFO = "JSBRIDGE_DEF_PLATFORMINFO";
    private static final String JSBRIDGE_DEF_SHARE = "JSBRIDGE_DEF_SHARE";
    private static final String JSBRIDGE_DEF_CLOSE = "JSBRIDGE_DEF_CLOSE";

    /**
     * Result codes placed under the reply's result key: 0 for failure, 1 for success, 2 for
     * cancel.
     */
    private static final int mResultFail = 0;
    private static final int mResultSuccess = 1;
    private static final int mResultCancel = 2;

    /**
     * Stores the Context later used to launch the webview. The open methods cast it to Activity,
     * so a non-Activity Context makes that cast throw inside their try blocks, and then no
     * transition is applied.
     */
    public void init(Context context){
        this.context = context;
    }

    /**
     * Lazily creates the instance on the first call; every later call returns the same object
     * together with whatever context it already holds.
     */
    public static IQiYiWebview getInstance() {
        if(instance == null){
            instance = new IQiYiWebview();
        }
        return instance;
    }

    /**
     * Opens url under title with only a close button configured. It returns false only when either
     * argument is null or empty. A failure while building or launching is printed, and the method
     * still returns true.
     */
    public boolean openUri(String url, String title)
    {

        if(url == null || title == null || url.isEmpty() || title.isEmpty())
            return false;

        // Falls back to the game's main activity when init was never called, so the launch below
        // still has a Context.
        if(context == null)
            context = AppActivity.instance;

        try {
            WebViewConfiguration configuration = new WebViewConfiguration.Builder().setTitle(title).setLoadUrl(url).setShowCloseBtn(true).build();
            CommonWebViewHelper.getInstance().explicitInvokeCommonWebViewNewActivity(context, configuration);
            ((Activity) context).overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Opens url with the display options taken from the caller. Unlike openUri, only url is
     * checked, so title may be null or empty. The more-operations view is always off and setAddJs
     * is always true, whatever the arguments are.
     */
    public boolean callShowWebviewByParam(String url, String title, String screenOrientation, boolean orientation, boolean showBottomBtn, boolean showCloseBtn, int titleBarVisibility, boolean allowFileAccess, boolean showOrigin, boolean immersion)
    {
        if(url == null || url.isEmpty())
            return false;

        if(context == null)
            context = AppActivity.instance;

        try{

            WebViewConfiguration.Builder builder= new WebViewConfiguration.Builder()
                    .setTitle(title)
                    .setLoadUrl(url)
                    .setShowCloseBtn(showCloseBtn)
                    .setShowBottomBtn(showBottomBtn)
                    .setOrientation(orientation)
                    .setScreenOrientation(screenOrientation)
                    .setAllowFileAccess(allowFileAccess)
                    .setHaveMoreOperationView(false)
                    .setShowOrigin(showOrigin)
                    .setAddJs(true);

            // Immersion and title-bar visibility are exclusive here. With immersion true, both
            // immersion setters run and titleBarVisibility is ignored; with immersion false and
            // titleBarVisibility 0, only the title-bar visibility is set, to 0.
            if(immersion)
                builder.setImmersionMode(immersion).setImmersion(immersion);
            else
                builder.setTitleBarVisibility(titleBarVisibility);


            WebViewConfiguration configuration = builder.build();
            CommonWebViewHelper.getInstance().explicitInvokeCommonWebViewNewActivity(context, configuration);
            ((Activity) context).overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Registers three callbacks with the shared bridge agent, one per JSBRIDGE_DEF_* name, so a
     * page reaches each handler by that name. Replies go through the QYWebviewCoreCallback handed
     * to each call, and every reply passes true as its second argument.
     */
    public static void registerSelfDefJsb() {
        // 注册平台信息
        QYWebviewCoreBridgerAgent.Callback cb = new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(Activity activity, QYWebviewCorePanel qyWebviewCorePanel, final JSONObject data, final QYWebviewCoreCallback callback) {
                // Only this null check uses data; its content is never read. A missing payload
                // gets an immediate failure reply that carries no data.
                if (data == null) {
                    Log.v(TAG, "data is null");
                    callback.invoke( createJsNeedJsonObject(null, mResultFail), true);
                    return;
                }
                // The reply is sent from inside the CallbackImp result, not from invoke itself.
                UmengSdk.getInstance().getPlatformInfo(new CallbackImp(){
                    @Override
                    public boolean Invoke(int i, Map<String, Object> map) {

                        JSONObject rspJson = new JSONObject();
                        // i selects the reply. A value of 0 sends res "0" and the returned result
                        // text with result code 0. A value of 1 sends res "1" with openid,
                        // unionid, iconurl and name, and result code 1. Any other value sends no
                        // reply at all.
                        switch (i) {
                            case 0:{
                                String result;
                                try{
                                    result = (String) map.get("result");
                                    rspJson.put("res", "0");
                                    rspJson.put("desc", result);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.invoke( createJsNeedJsonObject(rspJson, mResultFail), true);
                            }break;
                            case 1:{
                                String openId, unionId, iconUrl, name, result;
                                openId = (String) map.get("openid");
                                unionId = (String) map.get("unionid");
                                iconUrl = (String) map.get("iconurl");
                                name = (String) map.get("name");
                                try{
                                    result = (String) map.get("result");
                                    rspJson.put("res", "1");
                                    rspJson.put("openid", openId);
                                    rspJson.put("unionid", unionId);
                                    rspJson.put("iconurl", iconUrl);
                                    rspJson.put("name", name);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.invoke( createJsNeedJsonObject(rspJson, mResultSuccess), true);
                            }break;
                        }

                        return true;
                    }
                });
            }
        };
        QYWebviewCoreBridgerAgent.shareIntance().register(JSBRIDGE_DEF_PLATFORMINFO, cb);

        // 注册平台分享
        QYWebviewCoreBridgerAgent.Callback cpfb = new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(Activity activity, QYWebviewCorePanel qyWebviewCorePanel, final JSONObject data, final QYWebviewCoreCallback callback) {
                if (data == null) {
                    Log.v(TAG, "share data is null");
                    callback.invoke(createJsNeedJsonObject(null, mResultFail), true);
                    return;
                }
                // optString turns a missing key into an empty string, so a page that omits a field
                // still reaches doShare, with "" for that field.
                String title, desc, imgUrl, link, shareType;
                title = data.optString("title");
                desc = data.optString("desc");
                imgUrl = data.optString("imgUrl");
                link = data.optString("link");
                shareType = data.optString("shareType");
                // Arguments are passed on with link before imgUrl, the reverse of the order in
                // which they are read above.
                UmengSdk.getInstance().doShare(title, desc, link, imgUrl, shareType,new CallbackImp(){
                    @Override
                    public boolean Invoke(int i, Map<String, Object> map) {

                        Log.v("JSBridge", "ddzd:RESULD" + i);
                        // There are three outcomes. i=1 is a finished share. i=2 marks the start
                        // of sharing and is also reported with the success code. Any other value
                        // is a failure, carrying map's result entry as desc.
                        if(i == 1){
                            JSONObject rspJson = new JSONObject();
                            try{
                                rspJson.put("res", "1");
                                rspJson.put("desc", "分享成功");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.invoke(createJsNeedJsonObject(rspJson, mResultSuccess), true);
                        }else if(i == 2){
                            JSONObject rspJson = new JSONObject();
                            try{
                                rspJson.put("flag", "开始分享");
                                rspJson.put("res", "2");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.invoke(createJsNeedJsonObject(rspJson, mResultSuccess), true);
                        }else{
                            JSONObject rspJson = new JSONObject();
                            try{
                                rspJson.put("res", "0");
                                rspJson.put("desc", map.get("result"));
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.invoke(createJsNeedJsonObject(rspJson, mResultFail), true);
                        }
                        return true;
                    }
                });
            }
        };
        QYWebviewCoreBridgerAgent.shareIntance().register(JSBRIDGE_DEF_SHARE, cpfb);

        // 关闭webview
        QYWebviewCoreBridgerAgent.Callback closeb = new QYWebviewCoreBridgerAgent.Callback() {
            @Override
            public void invoke(Activity activity, QYWebviewCorePanel qyWebviewCorePanel, final JSONObject data, final QYWebviewCoreCallback callback) {
                // Returns to the game by starting AppActivity and finishing the webview's
                // activity. This handler never answers the callback, and with a null activity it
                // does nothing.
                if (activity != null) {
                    activity.startActivity(new Intent(activity, AppActivity.class));
                    activity.finish();
                }

            }
        };
        QYWebviewCoreBridgerAgent.shareIntance().register(JSBRIDGE_DEF_CLOSE, closeb);

    }

    /**
     * Builds the reply from two parallel lists, with keys data and result matched in order to msg
     * (which may be null) and res.
     */
    private static JSONObject createJsNeedJsonObject(JSONObject msg, int res) {
        JSONObject rspJson =
                JsonUtil.createJsonWithAfferentValue(Arrays.asList("data", "result")
                        , Arrays.asList(msg, res));
        return rspJson;
    }
}
