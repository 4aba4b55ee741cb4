/*
 * Shows the splash layout, then after nLaunchScreenDisplay milliseconds opens LoginActivity and
 * finishes itself. The delayed runnable is posted on a Handler in onCreate and removed in
 * onDestroy.
 */
package com.evronex.paterfamilias;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evronex.ui.CommonActiviey;

public class LaunchActivity extends CommonActiviey {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		
		mHandler.postDelayed(mLaunchRunnable, nLaunchScreenDisplay);
	}
	
	/**
	 * The delay in milliseconds: 2000 ms, or two seconds.
	 */
	final int nLaunchScreenDisplay = 2000;
	private Handler mHandler = new Handler();
	private Runnable mLaunchRunnable = new Runnable() {
    	public void run() {
    		Intent myIntent = new Intent(LaunchActivity.this, LoginActivity.class);
            startActivity(myIntent);
            // Finishing here removes the splash from the back stack, so Back on the login screen
            // does not return to it.
            finish();
    	}
    };
    
	@Override
	public void onDestroy() {
		// 闪屏期间按返回键退出时，不再打开登录页
		mHandler.removeCallbacks(mLaunchRunnable);
		super.onDestroy();
	}
}
