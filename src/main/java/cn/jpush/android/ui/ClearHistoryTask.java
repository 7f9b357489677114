/*
 * Clears the back history of the given FullScreenView's WebView when run, and does nothing if that
 * WebView is null.
 */
package cn.jpush.android.ui;

/**
 * 清除历史记录
 */
final class ClearHistoryTask implements Runnable {
	final FullScreenView fullScreenView;

	ClearHistoryTask(FullScreenView fsv) {
		fullScreenView = fsv;
	}

	@Override
	public final void run() {
		if (fullScreenView.mWebView != null) {
			fullScreenView.mWebView.clearHistory();
		}
	}
}
