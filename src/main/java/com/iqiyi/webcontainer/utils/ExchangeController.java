/*
 * Forwards events and string lookups to a PlayerLogicControl registered through
 * setPlayerLogicControl on one lazily created instance. Until a control is set, or after null is
 * set, doEvent returns null and getString returns an empty string.
 */
package com.iqiyi.webcontainer.utils;

import android.os.Handler;

/**
 * 播发器和其它模块的接口方法转发
 */
public class ExchangeController{

    private PlayerLogicControl mPlayerLogicControl;
    private static ExchangeController _instance;

    public static synchronized ExchangeController getInstance(){
        if(_instance == null){
            _instance = new ExchangeController();
        }
        return _instance;
    }




    private ExchangeController(){}

    public Object doEvent(int event, Handler handler, Object... eventParams){
        if(mPlayerLogicControl != null){
            return mPlayerLogicControl.doEvent(event, handler, eventParams);
        }
        return null;
    }

    public String getString(int key, Object... params){
        if(mPlayerLogicControl != null){
            return mPlayerLogicControl.getString(key, params);
        }
        return  "";
    }

    public void setPlayerLogicControl(PlayerLogicControl control){
        mPlayerLogicControl = control;
    }
}
