/*
 * Activity that takes a PushEntity from its launching or new intent and shows it. An entity with a
 * nonzero displayMode goes straight to MessageDispatcher and the activity closes. Mode 0 is posted
 * to PushHandler with a 500 ms delay, and PushHandler sets the layout and may load a
 * FullScreenView. The activity forwards pause, resume and destroy to that view and lets back walk
 * the web history first. Log tags, extra keys and messages come from the static strings table,
 * which PushHandler also reads.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.MessageDispatcher;
import cn.jpush.android.data.PushEntity;
import cn.jpush.android.helper.StatisticsReporter;
import cn.jpush.android.util.ActivityHelper;
import cn.jpush.android.util.Logger;

public class PushActivity extends Activity {
	/**
	 * Copied from the WebPushEntity by PushHandler; the value 1 makes finishTaskIfTop check
	 * whether the main activity must be started.
	 */
	int showType = 0;
	/**
	 * Message id of the current entity, used as the StatisticsReporter key on back press and on
	 * display.
	 */
	String msgId;
	/**
	 * Read from an intent extra; when true, PushHandler skips the display report and never loads
	 * the local copy of the page.
	 */
	boolean isPreview = false;

	/**
	 * Assigned by PushHandler only for full-screen entities and null otherwise, which is why every
	 * lifecycle forward checks it.
	 */
	FullScreenView fullScreenView = null;
	/**
	 * Handler定义
	 */
	private Handler handler = new PushHandler(this);

	@Override
	protected void onPause() {
		super.onPause();
		if (this.fullScreenView != null)
			this.fullScreenView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.fullScreenView != null)
			this.fullScreenView.resume();
	}
	@Override
	public void onBackPressed() {
		// Back first steps through the web view's history; only when it cannot go back does it
		// report event 1006 and close.
		if (fullScreenView != null && fullScreenView.webviewCanGoBack()) {
			fullScreenView.webviewGoBack();
		} else {
			StatisticsReporter.report(this.msgId, 1006, null, this);
			finishTaskIfTop();
		}
	}


	public final void postOnUiThread() {
		runOnUiThread(new PushActivityUiTask(this));
	}

	/**
	 * Finishes this activity first, then, for showType 1 only, inspects the most recent running
	 * task. If that task's top and base component strings are equal, ActivityHelper starts the
	 * main activity; any exception during the lookup also starts it.
	 */
	public final void finishTaskIfTop() {
		this.finish();
		if (1 == showType) {
			try {
				ActivityManager am = (ActivityManager) this
						.getSystemService(strings[9]);
				// getRunningTasks(1) is queried separately for each component; each call yields
				// the single most recent task.
				ComponentName bottomActivity = am.getRunningTasks(1).get(0).baseActivity;
				ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
				Logger.debug(strings[1], new StringBuilder(strings[10]).append(bottomActivity.toString()).toString());
				Logger.debug(strings[1], new StringBuilder(strings[11]).append(topActivity.toString()).toString());
				if((null!=bottomActivity) && (null!=topActivity)) {
					if(topActivity.toString().equals(bottomActivity.toString())) {
						ActivityHelper
						.startMainActivity(this);
					}
				}
			} catch (Exception e) {
				// An empty task list or a failed service lookup ends up here and still starts the
				// main activity.
				Logger.warn(strings[1], strings[8]);
				ActivityHelper.
						startMainActivity(this);
			}
		}
	}

	// 收到推送，根据消息类型展示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent pushIntent = getIntent();// 这里可能会有异常，用try catch
										// 或者用null来判断
		if (null != pushIntent) {
			try {
				// Extras are read inside the try block, so an extra of the wrong class throws
				// ClassCastException and finishes the activity instead of crashing it.
				isPreview = pushIntent.getBooleanExtra(strings[4], false);
				PushEntity pushData = (PushEntity) pushIntent
						.getSerializableExtra(strings[6]);

				if (pushData != null) {
					msgId = pushData.messageId;
					// msgId is set before handling so that later reports from PushHandler and
					// onBackPressed use this entity's id.
					handlePushData(pushData);
				} else{
					Logger.warn(strings[1], strings[7]);
					this.finish();
				}

			} catch (Exception e) {
				Logger.fatal(strings[1], strings[3]);
				e.printStackTrace();
				this.finish();
			}
		} else {
			Logger.warn(strings[1], strings[5]);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (this.fullScreenView != null)
			this.fullScreenView.destory();
		// Drops a pending what=2 message so PushHandler cannot call finishTaskIfTop after
		// destruction.
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (null != intent) {
			// setIntent makes later getIntent calls return this intent; the parsing below repeats
			// onCreate's handling for the re-delivered push.
			setIntent(intent);
			try {
				isPreview = intent.getBooleanExtra(strings[4], false);
				PushEntity pushData = (PushEntity) intent
						.getSerializableExtra(strings[6]);
				if (pushData != null) {
					msgId = pushData.messageId;
					handlePushData(pushData);
				} else {
					Logger.warn(strings[1], strings[7]);
					this.finish();
				}
			} catch (Exception e) {
				Logger.fatal(strings[1], strings[3]);
				e.printStackTrace();
				this.finish();
			}
		} else {
			Logger.warn(strings[1], strings[5]);
			this.finish();
		}

	}

	private void handlePushData(PushEntity pd) {
		if (pd != null) {
			int resInt = pd.displayMode;
			// Any nonzero displayMode is handed to MessageDispatcher with argument 0 and this
			// activity closes at once; only mode 0 is shown here.
			if (0 != resInt) {
				Logger.notice(strings[1],
						new StringBuilder(strings[0]).append(resInt).toString());
				MessageDispatcher
				.dispatch(this, pd, 0);
				this.finish();
				return;
			}
			// Mode 0 is displayed by PushHandler case 1 after 500 ms; the entity travels as obj
			// and is cast to WebPushEntity there.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = pd;
			handler.sendMessageDelayed(msg, 500L);
		} else {
			Logger.warn(strings[1], strings[2]);
			this.finish();
		}
	}


	/**
	 * Twenty entries with package visibility, because PushHandler indexes the same table; filled
	 * once by the static block below.
	 */
	static final String[] strings;

	// Decodes the string table
	static {
		// Each pass of the outer loop takes the next encoded entry, XORs every character with a
		// key chosen by position modulo 5, interns the result and stores it at sidx. The default
		// branch stores index 0, case 0 stores index 1, and so on; case 18 stores index 19,
		// publishes the array and leaves the loop.
		final String[] strings_temp = new String[20];
		String current = "";
		int idx = -1;
		int sidx = 0;
		outer: while (true) {
			final char[] chars = current.toCharArray();
			final int numChars = chars.length;
			int pos = 0;
			// An entry of at most one character starts directly in decoding mode; a longer one
			// first fails the length check at pos 0, which then switches decoding on.
			boolean decoding = numChars <= 1;
			while (true) {
				if (decoding) {
					int k = pos;
					while (true) {
						final char ch = chars[pos];
						// For example, the character at position 7 has 7 % 5 = 2 and is XORed with
						// 6.
						final int keyidx = k % 5;
						chars[pos] = (char) (ch ^ (( keyidx != 0 ) ? (( keyidx != 1 ) ? (( keyidx != 2 ) ? (( keyidx != 3 ) ? 14 : 94)
								: 6) : 50) : 115));
						k++;
						// A non-empty entry decodes one character per pass, and pos then advances
						// to k, the next position.
						if (numChars != 0)
							break;
						pos = numChars;
					}
					pos = k;
					decoding = false;
					continue;
				}
				if (numChars <= pos) {
					// Once pos reaches the entry length, the decoded characters become the next
					// table entry.
					final String value = new String(chars).intern();
					switch (idx) {
					case 0:
						strings_temp[sidx] = value;
						current = "";
						idx = 1;
						sidx = 2;
						break;
					case 1:
						strings_temp[sidx] = value;
						current = "";
						idx = 2;
						sidx = 3;
						break;
					case 2:
						strings_temp[sidx] = value;
						current = "";
						idx = 3;
						sidx = 4;
						break;
					case 3:
						strings_temp[sidx] = value;
						current = "";
						idx = 4;
						sidx = 5;
						break;
					case 4:
						strings_temp[sidx] = value;
						current = "";
						idx = 5;
						sidx = 6;
						break;
					case 5:
						strings_temp[sidx] = value;
						current = "";
						idx = 6;
						sidx = 7;
						break;
					case 6:
						strings_temp[sidx] = value;
						current = "";
						idx = 7;
						sidx = 8;
						break;
					case 7:
						strings_temp[sidx] = value;
						current = "";
						idx = 8;
						sidx = 9;
						break;
					case 8:
						strings_temp[sidx] = value;
						current = "";
						idx = 9;
						sidx = 10;
						break;
					case 9:
						strings_temp[sidx] = value;
						current = "";
						idx = 10;
						sidx = 11;
						break;
					case 10:
						strings_temp[sidx] = value;
						current = "";
						idx = 11;
						sidx = 12;
						break;
					case 11:
						strings_temp[sidx] = value;
						current = "";
						idx = 12;
						sidx = 13;
						break;
					case 12:
						strings_temp[sidx] = value;
						current = "";
						idx = 13;
						sidx = 14;
						break;
					case 13:
						strings_temp[sidx] = value;
						sidx = 15;
						current = "";
						idx = 14;
						break;
					case 14:
						strings_temp[sidx] = value;
						sidx = 16;
						current = "";
						idx = 15;
						break;
					case 15:
						strings_temp[sidx] = value;
						sidx = 17;
						current = "";
						idx = 16;
						break;
					case 16:
						strings_temp[sidx] = value;
						sidx = 18;
						current = "";
						idx = 17;
						break;
					case 17:
						strings_temp[sidx] = value;
						sidx = 19;
						current = "";
						idx = 18;
						break;
					case 18:
						strings_temp[sidx] = value;
						strings = strings_temp;
						break outer;
					default:
						strings_temp[sidx] = value;
						current = "";
						idx = 0;
						sidx = 1;
						break;
					}
					break;
				}
				decoding = true;
			}
		}
	}
}
