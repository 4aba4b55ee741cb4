/*
 * Collects email, phone, password (twice) and real name, checks them locally, and sends a
 * registration request through the shared ClientMgr's web client. A modal spinner then stays up
 * until a webError or registerNewUser broadcast arrives. The receiver closes the spinner first,
 * shows the returned tip, and closes the screen only when the result flag is true. Submitting
 * works from the title's right button or the Done key on the name field.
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

public class RegisterActivity extends CommonActiviey {
	private EditText emailEditText;
	private EditText phoneEditText;
	private EditText passwordEditText;
	private EditText rePasswordEditText;
	private EditText nameEditText;
	
	/**
	 * Non-null exactly while the spinner is up; onLoad sets it and dismissLoad clears it.
	 */
	private ProgressDialog waitingDialog = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			RegisterActivity.this.finish();
		}
	};
 	private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			onSubmit();
 		}
 	};
 	/**
 	 * Only the Done action submits; returning false lets the editor's default handling of the
 	 * action run as well.
 	 */
 	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onSubmit();
			}
			return false;
		}
	};
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Closed before anything else so that either broadcast, success or failure, ends the
			// wait.
			dismissLoad();
			String strTips = null;
			boolean bResult = false;
	        String strAction = intent.getAction();
	        Bundle extBundle = intent.getExtras();
	        if (extBundle != null) {
	        	strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
	        }
			// Without extras the tip is null and the result false, so the spinner closes with no
			// message.
			if (strAction.compareTo("com.evronex.paterfamilias.webError") == 0) {
				if (strTips != null && strTips.length() > 0) {
					Toast.makeText(RegisterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.registerNewUser") == 0) {
				// Here any non-null tip is shown, even an empty one, while webError tips need at
				// least one character.
				if (strTips != null)
					Toast.makeText(RegisterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				if (bResult) {
					RegisterActivity.this.finish();
				}
			}
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        //title button
        Button leftButton = (Button)findViewById(R.id.left_button);
        leftButton.setOnClickListener(mBackBtnListener);
     	Button rightButton = (Button)findViewById(R.id.right_button);
     	rightButton.setOnClickListener(mSubmitBtnListener);
     	//edit and edit contral
     	emailEditText = (EditText)findViewById(R.id.email_edittext);
     	phoneEditText = (EditText)findViewById(R.id.phone_edittext);
     	passwordEditText = (EditText)findViewById(R.id.create_password_edittext);
     	rePasswordEditText = (EditText)findViewById(R.id.repeat_password_edittext);
     	nameEditText = (EditText)findViewById(R.id.true_name_edittext);
     	nameEditText.setOnEditorActionListener(mEditorActionListener);
     	//set keyboard state
     	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //receiver broadcast
        //kept until destroyed, so an answer that comes while the screen is hidden still closes the spinner
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.registerNewUser");
		registerReceiver(myReceiver, filter);
	}
    @Override
    public void onDestroy() {
    	unregisterReceiver(myReceiver);
    	super.onDestroy();
    }
	private void onLoad() {
		// Does nothing if a spinner is already up, so a second call cannot stack dialogs; since it
		// is not cancelable, only a broadcast closes it.
		if (waitingDialog == null) {
			waitingDialog = new ProgressDialog(this);
			waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitingDialog.setIndeterminate(false);
			waitingDialog.setCancelable(false);
			waitingDialog.setMessage(getResources().getString(R.string.doing));
			waitingDialog.show();
		}
	}
	private void dismissLoad() {
		if (waitingDialog != null) {
			// Reset to null so the next submit creates a new dialog.
			waitingDialog.cancel();
			waitingDialog = null;
		}
	}
	/**
	 * Checks the fields in screen order and stops at the first problem, focusing that field and
	 * showing its message. Returns true only when every field is filled and the two passwords
	 * match.
	 */
	private boolean validate() {
		boolean isValid = false;
		if (emailEditText.getText().length() == 0) {
 			emailEditText.requestFocus();
 			Toast.makeText(this, R.string.email_empty, Toast.LENGTH_SHORT).show();
		} else if (phoneEditText.getText().length() == 0) {
 			phoneEditText.requestFocus();
 			Toast.makeText(this, R.string.phone_empty, Toast.LENGTH_SHORT).show();
		} else if (passwordEditText.getText().length() == 0) {
 			passwordEditText.requestFocus();
 			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else if (rePasswordEditText.getText().length() == 0) {
 			rePasswordEditText.requestFocus();
 			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else {
			String pwd = passwordEditText.getText().toString();
			String rpwd = rePasswordEditText.getText().toString();
			// Exact, case-sensitive comparison; on a mismatch both password fields are emptied and
			// focus returns to the first one.
			if (pwd.compareTo(rpwd) != 0) {
				rePasswordEditText.setText("");
	 			passwordEditText.setText("");
	 			passwordEditText.requestFocus();
	 			Toast.makeText(this, R.string.password_difference, Toast.LENGTH_SHORT).show();
			} else if (nameEditText.getText().length() == 0) {
				nameEditText.requestFocus();
	 			Toast.makeText(this, R.string.name_empty, Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
	private void onSubmit() {
		if (validate()) {
			// With no connection nothing is sent and no spinner is shown.
			if (Util.checkNetworkConnected(this)) {
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				clientMgr.getWbHttpClient().sendRegisterNewUser(nameEditText.getText().toString(), 
													passwordEditText.getText().toString(), 
													emailEditText.getText().toString(), 
													phoneEditText.getText().toString());
				// Shown after the request is handed off; the result arrives later as a broadcast,
				// not as a return value.
				onLoad();
			} else {
				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}	
		}
	}
}
