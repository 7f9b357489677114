/*
 * Handler owned by PushActivity that performs the delayed display of a push. Message 1 locks
 * portrait, looks up a layout by name and checks the URL. For a full-screen WebPushEntity it then
 * finds the FullScreenView, initialises it, loads either the local copy or the remote URL, and
 * reports event 1000 unless previewing. A nonzero state returns without finishing; a missing
 * layout, an invalid URL or a null entity ends in finish. Message 2 closes the activity through
 * finishTaskIfTop.
 */
package cn.jpush.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.MessageDispatcher;
import cn.jpush.android.data.PushEntity;
import cn.jpush.android.data.WebPushEntity;
import cn.jpush.android.helper.StatisticsReporter;
import cn.jpush.android.helper.UrlHelper;
import cn.jpush.android.util.Logger;

import java.io.File;

final class PushHandler extends Handler {
	
	private final PushActivity activity;
	
	PushHandler(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		PushEntity pd = (PushEntity) msg.obj;
		switch (msg.what) {
		case 1:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Logger.info(PushActivity.strings[1], PushActivity.strings[13]);
			if (pd != null) {
				WebPushEntity info = (WebPushEntity) pd;
				// Only state 0 is displayed; any other state returns before a layout is set.
				if (info.state != 0) {
					return;
				}

				activity.showType = info.showType;
				// The layout is resolved by name at run time, so getIdentifier returns 0 when the
				// host package lacks it.
				int layoutID = activity.getResources()
						.getIdentifier(PushActivity.strings[17],
								PushActivity.strings[16], activity.getPackageName());
				if (layoutID != 0) {
					activity.setContentView(layoutID);

					String url = info.url;
					if (UrlHelper.isValidUrl(url)) {
						String localUrl = info.localUrl;

						if (info.fullScreen) {
							// 需要展示全屏的webview
							int fsID = activity.getResources().getIdentifier(
									PushActivity.strings[14],
									PushActivity.strings[15],
									activity.getPackageName());
							if (fsID == 0) {
								Logger.fatal(
										PushActivity.strings[1],
										PushActivity.strings[18]);
								activity.finish();
								return;
							} else {
								activity.fullScreenView = (FullScreenView) activity
										.findViewById(fsID);
								activity.fullScreenView.initModule(activity, pd);
								// The local copy is used only when its path, with one table string
								// removed, names an existing file and this is not a preview;
								// otherwise the remote url loads.
								if (!TextUtils.isEmpty(localUrl)&& 
										new File(localUrl.replace(
												PushActivity.strings[19], ""))
												.exists()&&!activity.isPreview) {
									activity.fullScreenView.loadUrl(localUrl);
								} else {
									activity.fullScreenView.loadUrl(url);
								}
							}
						}
						// Entities that are not full screen also reach this report and return, so
						// the activity stays open with just the layout.
						if (!activity.isPreview)
							StatisticsReporter.report(activity.msgId,
									1000, null, activity);
						return;
					} else {
						// An invalid URL is handed back to MessageDispatcher, and the activity
						// then finishes below.
						MessageDispatcher.
								dispatch(activity, pd,
										0);
					}
				} else {
					Logger.fatal(PushActivity.strings[1], PushActivity.strings[12]);
				}
			} else {
				Logger.warn(PushActivity.strings[1], PushActivity.strings[2]);
			}
			activity.finish();
			break;
		case 2:
			activity.finishTaskIfTop();
			break;
		default:
		}
	}
}
