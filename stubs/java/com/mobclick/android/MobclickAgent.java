// Stand-in for the usage-analytics SDK (page visits reported on resume and pause). The real
// service cannot be reached here; this one records nothing and sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
