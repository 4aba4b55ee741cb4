/*
 * Shows a login form and sends the account and password through the HTTP client of the shared
 * ClientMgr. The outcome comes back as a broadcast, not as a callback. onLogin checks the fields
 * and the network, sends the request and shows a spinner that cannot be cancelled. The receiver,
 * active between onStart and onStop, closes that spinner and shows any tip. On a successful login
 * broadcast it records the typed account, requests student info and the teacher message count,
 * then opens NavigationActivity and finishes. If the login account already holds a name and
 * password, onCreate fills the form and logs in at once.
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
import com.evronex.paterfamilias.core.WBHttpClient;
import com.evronex.ui.CommonActiviey;

public class LoginActivity extends CommonActiviey {
	
	private EditText accountEditText;
	private EditText passwordEditText;
	private ProgressDialog loadingDialog = null;
	
	private View.OnClickListener mRegisterBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mLoginBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onLogin();
		}
	};
	
	private View.OnClickListener mForgetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent forgetIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(forgetIntent);
		}
	};
	
	/**
	 * Starts a login when the keyboard's Done key is pressed on the password field. Returning
	 * false leaves the event unconsumed, so the default IME handling still runs.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onLogin();
			}
			return false;
		}
	};
		
	/**
	 * Closes the spinner first for both actions, so a webError also ends the wait. With no extras
	 * the tip stays null and the result false, so nothing else happens.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoad();
			String strTips = null;
			boolean bResult = false;
			String strAction = intent.getAction();
			Bundle extBundle = intent.getExtras();
			if (extBundle != null) {
				strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
			}
			if (strAction.compareTo("com.evronex.paterfamilias.webError") == 0) {
				if (strTips != null && strTips.length() > 0) {
					Toast.makeText(LoginActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.login") == 0) {
				if (strTips != null && strTips.length() > 0) {
					Toast.makeText(LoginActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if (bResult) {
					// Record Login Account Info.
					ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
					// onCreate reads these same login-account fields back to prefill the form and
					// log in automatically.
					clientMgr.getLoginAccount().setStrName(accountEditText.getText().toString());
					clientMgr.getLoginAccount().setStrPassword(passwordEditText.getText().toString());
					// Get Student Info.
					String token = clientMgr.getStrAuthToken();
					String strId = clientMgr.getParent().getStrId();
					WBHttpClient wbClient = clientMgr.getWbHttpClient();
					wbClient.sendGetStudentInfoRequest(token, strId);
					wbClient.sendGetTeacherMessageCountRequest(token, strId);

					Intent navIntent = new Intent(LoginActivity.this, NavigationActivity.class);
					startActivity(navIntent);
					// Finishing removes the login screen from the back stack, so Back from
					// navigation does not return here.
					finish();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		Button registerButton = (Button) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(mRegisterBtnListener);
		
		Button loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(mLoginBtnListener);
		
		TextView forgetTextView = (TextView)findViewById(R.id.forget_textView);
		forgetTextView.setOnClickListener(mForgetListener);
		
		accountEditText = (EditText) findViewById(R.id.account_eidttext);
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		passwordEditText.setOnEditorActionListener(mEditorActionListener);
		
		// Opens the soft keyboard as soon as the form appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		String strName = clientMgr.getLoginAccount().getStrName();
		String strPassword = clientMgr.getLoginAccount().getStrPassword();
		// Both values must be non-null and non-empty. For example, a stored name with an empty
		// password leaves the form blank and does not log in.
		if (strName != null && strPassword != null && strName.length() > 0 && strPassword.length() > 0) {
			accountEditText.setText(strName);
			passwordEditText.setText(strPassword);
			
			onLogin();
		}
	}
	
	@Override
	public void onStart() {
		// The receiver is registered here and unregistered in onStop, so it only hears broadcasts
		// while the screen is started. The two calls must stay paired, because unregistering a
		// receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.login");
		filter.addAction("com.evronex.paterfamilias.webError");
		registerReceiver(myReceiver, filter);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		unregisterReceiver(myReceiver);
		super.onStop();
	}
	
	private void onLoad() {
		// The null check keeps at most one dialog. A second login trigger while it is showing adds
		// no new dialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(LoginActivity.this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getResources().getString(R.string.loging));
			loadingDialog.show();
		}
	}
	
	private void dismissLoad() {
		// Resets the field to null after cancelling, so the next onLoad builds and shows a fresh
		// dialog.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	private void onLogin() {
		if (validate()) {
			if (Util.checkNetworkConnected(LoginActivity.this)) {
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				clientMgr.getWbHttpClient().sendLoginRequest(accountEditText.getText().toString(), passwordEditText.getText().toString());
				
				onLoad();
			} else {
				Toast.makeText(LoginActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Checks the account first, then the password, and only the first empty field gets focus and a
	 * toast. Text made only of spaces counts as filled.
	 */
	private boolean validate() {
		boolean valid = false;
		
		if (accountEditText.getText().length() == 0) {
			accountEditText.requestFocus();
			Toast.makeText(LoginActivity.this, R.string.account_empty, Toast.LENGTH_SHORT).show();
		} else if (passwordEditText.getText().length() == 0) {
			passwordEditText.requestFocus();
			Toast.makeText(LoginActivity.this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		
		return valid;
	}
}
