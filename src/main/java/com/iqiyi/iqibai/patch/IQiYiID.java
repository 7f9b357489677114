package com.iqiyi.iqibai.patch;

import android.content.Context;

import org.velreren.context.QyContext;

/**
 * The app's device id (QYID v2), as the context library keeps it.
 */
public class IQiYiID {
    private final Context context;

    public IQiYiID(Context context) {
        this.context = context;
    }

    public String getQyIdV2() {
        return QyContext.getQiyiIdV2(context);
    }
}
