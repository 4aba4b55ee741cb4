/*
 * Base activity that closes itself on a home key press. onKeyDown turns that press into a
 * broadcast; the receiver each instance registers in onCreate (and removes in onDestroy) finishes
 * its activity when the broadcast arrives. onResume and onPause also report to MobclickAgent.
 */
package com.evronex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mobclick.android.MobclickAgent;

public class CommonActiviey extends Activity {
	static final String KEYCODE_HOME_LISTENER = "com.evronex.keycode.home";

	private BroadcastReceiver sysReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Actions are compared exactly, so only the home broadcast closes the activity.
			if (intent.getAction().compareTo(KEYCODE_HOME_LISTENER) == 0) {
				CommonActiviey.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(KEYCODE_HOME_LISTENER);
		this.registerReceiver(sysReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(sysReceiver);
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);

		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Returning true consumes the press, so the default handling never runs. Each open
		// activity extending this class gets the broadcast and finishes, not only this one.
		case KeyEvent.KEYCODE_HOME: {
			Intent it = new Intent();
			it.setAction(KEYCODE_HOME_LISTENER);
			getApplication().sendBroadcast(it);
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
