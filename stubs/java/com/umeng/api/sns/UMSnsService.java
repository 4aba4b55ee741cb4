// Stand-in for the social-network sharing SDK. Posting to Sina Weibo needs a signed-in account
// and the network, neither of which exists here: this posts nothing, keeps the text it was handed
// and shows it to the user in a dialog.
package com.umeng.api.sns;

import android.app.AlertDialog;
import android.content.Context;

public class UMSnsService {
	private static String lastSharedText = null;

	public static void shareToSina(Context context, String text, Object listener) {
		lastSharedText = text;
		new AlertDialog.Builder(context).setTitle("分享到新浪微博（未发送）").setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static String getLastSharedText() {
		return lastSharedText;
	}
}
