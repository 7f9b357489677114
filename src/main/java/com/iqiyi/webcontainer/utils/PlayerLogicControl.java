package com.iqiyi.webcontainer.utils;

import android.os.Handler;

/**
 * The player's side of ExchangeController: events and strings other modules ask the player for.
 */
public interface PlayerLogicControl {

    Object doEvent(int event, Handler handler, Object... eventParams);

    String getString(int key, Object... params);
}
