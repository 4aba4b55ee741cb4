/*
 * Sends a find-password request for the entered email and waits for the answer broadcast. A submit
 * can come from the right button or from the keyboard's done action. Both go through validate and
 * a network check, then send the request and show the waiting dialog. The receiver closes the
 * dialog on every broadcast it gets, shows any tip, and closes the screen when the find-password
 * result is true.
 */
package com.evronex.paterfamilias;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.ui.CommonActiviey;

public class ForgetPasswordActivity extends CommonActiviey {

	private EditText emailEditText;
	private ProgressDialog waitingDialog = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();		
		}
	};
	
	private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onSubmit();	
		}
	};
	
	/**
	 * Submits on the done action. Returning false leaves the event unconsumed, so the default
	 * handling of the action still runs.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				onSubmit();
			}
			
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.forget_password);
		
	    Button leftButton = (Button)findViewById(R.id.left_button);
	    leftButton.setOnClickListener(mBackBtnListener);
	     
	    Button rightButton = (Button)findViewById(R.id.right_button);
	    rightButton.setOnClickListener(mSubmitBtnListener);
	     
	    emailEditText = (EditText)findViewById(R.id.email_edittext);
	    emailEditText.setOnEditorActionListener(mEditorActionListener);
	    
        // Opens the soft keyboard as soon as the screen appears, ready for the email field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.findPassword");
		// Registration lives from onCreate to onDestroy, so an answer that comes while the
		// screen is hidden still closes the waiting dialog.
		registerReceiver(myReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	private void onLoad() {
		if (waitingDialog == null) {
			waitingDialog = new ProgressDialog(this);	
			waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitingDialog.setIndeterminate(false);
			waitingDialog.setCancelable(false);
			waitingDialog.setMessage(getResources().getString(R.string.doing));
			waitingDialog.show();
		}
	}	
	
	/**
	 * Cancelling and then nulling lets the next onLoad build a new dialog; calling this with no
	 * dialog does nothing.
	 */
	private void dismissLoad() {
		
		if (waitingDialog != null) {
			waitingDialog.cancel();
			waitingDialog = null;
		}	
	}
	
	/**
	 * Only emptiness is checked; the text is sent as typed, without any format check.
	 */
	private boolean validate() {
		
		boolean valid = false;
		
		if (emailEditText.getText().length() == 0) {
			emailEditText.requestFocus();
			Toast.makeText(this, R.string.email_empty, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		
		
		return valid;	
	}
	
	/**
	 * The request goes out before the dialog is shown. When offline, a toast is shown and nothing
	 * is sent.
	 */
	private void onSubmit() {
		
		 if(validate()) {
			 
			if (Util.checkNetworkConnected(ForgetPasswordActivity.this)) {
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				clientMgr.getWbHttpClient().sendFindPasswordRequest(emailEditText.getText().toString());
				onLoad();
			}
			else {
				Toast.makeText(ForgetPasswordActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}  		 
		 }
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){   
		 public void onReceive(Context context, Intent intent) {   
			 
             // Closes the dialog first, for either action, so any answer ends the wait, even an
             // error broadcast.
             dismissLoad();
             
             String strTips = null;
             boolean bResult = false;
             String strAction = intent.getAction();
             Bundle extBundle = intent.getExtras();
             
             if (extBundle != null) {                		 
            	 strTips = extBundle.getString("tips");
            	 bResult = extBundle.getBoolean("result");
             }
             
             // An error shows only a non-empty tip and leaves the screen open for another try.
             if (strAction.compareTo("com.evronex.paterfamilias.webError") == 0) {
                 if (strTips != null && strTips.length() > 0) {
                	 Toast.makeText(ForgetPasswordActivity.this, strTips, Toast.LENGTH_SHORT).show();
                 }
             }
             else if (strAction.compareTo("com.evronex.paterfamilias.findPassword") == 0){
            	 if (strTips != null) {
                	 Toast.makeText(ForgetPasswordActivity.this, strTips, Toast.LENGTH_SHORT).show();				 
                 }
            	 
            	 // A true result closes the screen. A false one keeps it open so the user can
            	 // correct the email.
            	 if (bResult) {
            		 finish();
            	 }	 
             }
 
		 }   
	
	};
}
