// Stand-in for the game SDK's QIYIInfoCallBack.
package com.iqiyi.sdk.listener;

import org.json.JSONObject;

public interface QIYIInfoCallBack {
    void onResult(JSONObject userInfo);
}
