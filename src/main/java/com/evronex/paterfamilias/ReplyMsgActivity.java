/*
 * Lets the user type a reply to one message and sends it through the shared ClientMgr's web
 * client, together with the parent's id and the "tId" and "mId" extras. Results come back as
 * webError or replyMessage broadcasts. On a successful reply it requests a fresh teacher message
 * count and closes. MessageDetailActivity listens for the same replyMessage broadcast and reloads
 * its thread.
 */
package com.evronex.paterfamilias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.ui.CommonActiviey;

public class ReplyMsgActivity extends CommonActiviey {
	private EditText contentEditText = null;
	/**
	 * Both are read from the launching intent's extras in onCreate; MessageDetailActivity sets
	 * them to the message's owner id and the message id.
	 */
	private String tId = null;
	private String mId = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			ReplyMsgActivity.this.finish();
 		}
 	};
 	private View.OnClickListener mReplyBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			send();
 		}
 	};
 	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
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
					Toast.makeText(ReplyMsgActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.replyMessage") == 0) {
				if (strTips != null)
					Toast.makeText(ReplyMsgActivity.this, strTips, Toast.LENGTH_SHORT).show();
				if (bResult) {
					// The count request uses the stored auth token and the parent's id, so
					// ClientMgr must still hold a parent.
					ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
					clientMgr.getWbHttpClient().sendGetTeacherMessageCountRequest(clientMgr.getStrAuthToken(),
							  													  clientMgr.getParent().getStrId());
					ReplyMsgActivity.this.finish();
				}
			}
		}
	};
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_reply);
        //title button
        Button leftButton = (Button)findViewById(R.id.left_button);
        leftButton.setOnClickListener(mBackBtnListener);
     	Button rightButton = (Button)findViewById(R.id.right_button);
     	rightButton.setOnClickListener(mReplyBtnListener);
     	//find view
     	contentEditText = (EditText)findViewById(R.id.content_editText);
     	tId = getIntent().getExtras().getString("tId");
     	mId = getIntent().getExtras().getString("mId");
 	}
 	@Override
    public void onStart() {
        //receiver broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.replyMessage");
		registerReceiver(myReceiver, filter);
        super.onStart();
    }
    @Override
    public void onStop() {
    	unregisterReceiver(myReceiver);
    	super.onStop();
    }
 	private boolean validate() {
 		boolean isValid = false;
 		// Only emptiness is checked, so text made only of spaces passes.
 		if (contentEditText.getText().length() == 0) {
 			contentEditText.requestFocus();
 			Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
 		} else {
 			isValid = true;
 		}
 		return isValid;
 	}
 	private void send() {
 		if (validate()) {
 			if (Util.checkNetworkConnected(this)) {
 				// If either id is missing, nothing is sent and no message is shown.
 				if (tId != null && mId != null) {
 					ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
 					// The outcome arrives later through the receiver registered in onStart.
 					clientMgr.getWbHttpClient().sendReplyMessageRequest(clientMgr.getStrAuthToken(),
 														clientMgr.getParent().getStrId(),
 														tId,mId, contentEditText.getText().toString());
 				}
 			} else {
 				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
 			}
 		}
 	}
}
