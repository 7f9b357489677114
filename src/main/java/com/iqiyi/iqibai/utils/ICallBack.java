package com.iqiyi.iqibai.utils;

import java.util.Map;

/**
 * A result handed back with a code and its values.
 */
public interface ICallBack {
    boolean Invoke(int code, Map<String, Object> map);
}
