// Stand-in for the share SDK's module on the module bus. It has no share panel: a ShareBean it is
// sent is shared to WeChat through the app's own share path (UmengSdk.doShare, as the game's share
// does), and how that share ends (0 shared, 1 cancelled, 2 failed) is sent as the WeChat
// share-result broadcast that the web page's screen passes on to the page. It keeps no platform
// list, so it answers no data.
package com.iqiyi.share;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.iqibai.patch.UmengSdk;
import com.iqiyi.iqibai.utils.CallbackImp;

import org.velreren.android.corejar.deliver.share.ShareBean;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;

import java.util.Map;

public class ShareModule implements ICommunication {

    @Override
    public Object getDataFromModule(Object request) {
        return null;
    }

    @Override
    public Object getDataFromHostProcessModule(Object request) {
        return null;
    }

    @Override
    public void sendDataToModule(Object request) {
        if (!(request instanceof ShareBean)) {
            return;
        }
        final ShareBean bean = (ShareBean) request;
        UmengSdk.getInstance().doShare(bean.getTitle(), bean.getDes(), bean.getUrl(), bean.getBitmapUrl(),
                String.valueOf(bean.getShareType()), new CallbackImp() {
                    @Override
                    public boolean Invoke(int code, Map<String, Object> map) {
                        // code 2: the share has started; 1 and 0 end it
                        if (code != 2) {
                            LocalBroadcastManager.getInstance(bean.context).sendBroadcast(
                                    new Intent("com.iqiyi.action.ACTION_WEIXIN_SHARE_RESULT")
                                            .putExtra("wx_share_res", Integer.parseInt((String) map.get("result"))));
                        }
                        return true;
                    }
                });
    }

    @Override
    public void sendDataToModule(Object request, Callback callback) {
        sendDataToModule(request);
    }

    @Override
    public void sendDataToHostProcessModule(Object request) {
        sendDataToModule(request);
    }
}
