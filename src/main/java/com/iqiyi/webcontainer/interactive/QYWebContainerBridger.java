package com.iqiyi.webcontainer.interactive;

import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerBundle;

/**
 * The container's own bridge bundle: one per panel, holding the actions a window class registers
 * for that page only.
 */
public class QYWebContainerBridger extends QYWebviewCoreBridgerBundle {
}
