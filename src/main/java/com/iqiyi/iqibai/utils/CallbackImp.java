package com.iqiyi.iqibai.utils;

import java.util.Map;

/**
 * An ICallBack that ignores every result; callers override Invoke for the ones they want.
 */
public class CallbackImp implements ICallBack {
    @Override
    public boolean Invoke(int code, Map<String, Object> map) {
        return false;
    }
}
