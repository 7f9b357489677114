/*
 * WebViewClient for push pages that decides for each URL whether navigation stays in the WebView
 * or leaves it through an intent. shouldOverrideUrlLoading checks the entity's openInBrowser flag
 * first, then a chain of suffix and prefix matches against the strings table. Each match either
 * starts an activity with the URL and a chosen MIME type or builds a custom intent from parts of
 * the URL. Three branches report event 1016 with the URL formatted into a parameter. The other
 * callbacks only defer to WebViewClient.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.GlobalContext;
import cn.jpush.android.data.PushEntity;
import cn.jpush.android.helper.StatisticsReporter;
import cn.jpush.android.util.Logger;

/**
 * 用于嵌入webview类型的ui
 */
public final class PushWebViewClient extends WebViewClient {

	/**
	 * Supplies openInBrowser and the messageId used for reports; it is read without a null check.
	 */
	private final PushEntity pushData;

	public PushWebViewClient(PushEntity pushData) {
		this.pushData = pushData;
	}

	/**
	 * Returning true tells the WebView the URL was handled here, and false lets it load normally.
	 * Any exception is logged and also returns true, so a URL that fails here is not loaded in the
	 * view.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context mContext = view.getContext();
		Logger.info(strings[22],
				new StringBuilder(strings[12]).append(url).toString());
		try {
			// url_param is formatted once from the URL and shared by all three reporting branches.
			String url_param = String.format(strings[14], url);
			// openInBrowser takes precedence over every pattern below: the URL goes to an external
			// intent and is reported.
			if (pushData.openInBrowser) {
				mContext.startActivity(new Intent(strings[23], Uri
						.parse(url)));
				StatisticsReporter.report(pushData.messageId,
						1016, url_param,
						GlobalContext.appContext);
				return true;
			}

			// The suffix branches start an intent with the URL as data and return true without
			// reporting; the first two also set an explicit MIME type from the table.
			if (url.endsWith(strings[3])) {
				Intent intent = new Intent(strings[23]);
				intent.setDataAndType(Uri.parse(url),
						strings[17]);
				view.getContext().startActivity(intent);

				return true;
			}

			// Two different suffixes share one MIME type.
			if (url.endsWith(strings[16])
					|| url.endsWith(strings[2])) {
				Intent intent = new Intent(strings[23]);
				intent.setDataAndType(Uri.parse(url),
						strings[20]);
				view.getContext().startActivity(intent);
				return true;
			}

			// This suffix sets no explicit type and passes only the URL as data.
			if (url.endsWith(strings[18])) {
				Intent i = new Intent(strings[23], Uri.parse(url));
				view.getContext().startActivity(i);
				return true;
			}

			// Loaded in this view, but still reported as not overridden
			if (url.startsWith(strings[6])) {
				view.loadUrl(url);
				StatisticsReporter.report(pushData.messageId,
						1016, url_param,
						GlobalContext.appContext);
				return false;
			}

			// Prefix branch that builds a custom intent. The URL is cut into head and tail at a
			// separator, the tail yields two values at fixed offsets, and the head's second part
			// goes into a one-element array. All three become extras of a typed intent.
			if (url != null && url
					.startsWith(strings[7])) {
				if (url.lastIndexOf(strings[5]) < 0
						&& !url.startsWith(strings[7])) {
					if (url.indexOf("") > 0) {
						url = new StringBuilder(url).append(strings[15]).toString();
					} else {
						url = new StringBuilder(url).append(strings[4]).toString();
					}
					url.lastIndexOf(strings[5]);
				}
				// The head is everything before the first separator, and the tail starts at it.
				int split_start = url.indexOf("");
				String head = url.substring(0, split_start);
				String tail = url.substring(split_start);

				Logger.verbose(strings[22],
						new StringBuilder(strings[10]).append(head)
								.toString());
				Logger.verbose(strings[22],
						new StringBuilder(strings[13]).append(tail).toString());

				Intent targetIntent = null;
				if (head
						.startsWith(strings[7])) {
					String[] pathArr = head
							.split("");
					// Only a head that splits into exactly two parts produces an intent; otherwise
					// targetIntent stays null and nothing starts, but the report and the true
					// return still happen.
					if (pathArr != null && pathArr.length == 2) {
						// The first value starts 6 characters past its marker and ends at the
						// second marker; the second value starts 9 past that marker. For example,
						// with markers at 10 and 20, firstValue is tail[16,20) and secondValue
						// starts at 29. A missing marker makes substring throw, and the catch
						// turns that into true.
						int first_start = tail.indexOf(strings[19])
								+ 6;
						int second_start = tail
								.indexOf(strings[1]);
						String firstValue = tail.substring(first_start,
								second_start);
						String secondValue = tail
								.substring(second_start
										+ 9);

						String lastSegment = pathArr[1];
						String[] segmentArr = { lastSegment };

						targetIntent = new Intent(strings[11]);
						targetIntent.setType(strings[9]);
						targetIntent
								.putExtra(strings[21], segmentArr);
						targetIntent.putExtra(strings[24], firstValue);
						targetIntent.putExtra(strings[8],
								secondValue);
					}
				}

				if (targetIntent != null) {
					mContext.startActivity(targetIntent);
				}
				StatisticsReporter.report(pushData.messageId,
						1016, url_param,
						GlobalContext.appContext);
				return true;
			}

		} catch (Exception e) {
			Logger.error(strings[22], strings[0]);
			return true;
		}
		// A URL that matches no branch falls through to false and loads normally.
		return false;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Twenty-five entries, private to this class and filled by the static block below.
	 */
	private static final String[] strings;

	// Decodes the string table
	static {
		// Uses the same decoding scheme as PushActivity's table, but with its own key values and
		// 25 entries; case 23 stores index 24, publishes the array and leaves the loop.
		final String[] strings_temp = new String[25];
		String current = "";
		int idx = -1;
		int sidx = 0;
		outer: while (true) {
			final char[] chars = current.toCharArray();
			final int numChars = chars.length;
			int pos = 0;
			boolean decoding = numChars <= 1;
			while (true) {
				if (decoding) {
					int k = pos;
					while (true) {
						final char ch = chars[pos];
						// For example, position 8 gives 8 % 5 = 3, and that character is XORed
						// with 3.
						final int keyidx = k % 5;
						chars[pos] = (char) (ch ^ (( keyidx != 0 ) ? (( keyidx != 1 ) ? (( keyidx != 2 ) ? (( keyidx != 3 ) ? 49 : 3)
								: 121) : 123) : 80));
						k++;
						if (numChars != 0)
							break;
						pos = numChars;
					}
					pos = k;
					decoding = false;
					continue;
				}
				if (numChars <= pos) {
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
						sidx = 20;
						current = "";
						idx = 19;
						break;
					case 19:
						strings_temp[sidx] = value;
						sidx = 21;
						current = "";
						idx = 20;
						break;
					case 20:
						strings_temp[sidx] = value;
						sidx = 22;
						current = "";
						idx = 21;
						break;
					case 21:
						strings_temp[sidx] = value;
						sidx = 23;
						current = "";
						idx = 22;
						break;
					case 22:
						strings_temp[sidx] = value;
						sidx = 24;
						current = "";
						idx = 23;
						break;
					case 23:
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
