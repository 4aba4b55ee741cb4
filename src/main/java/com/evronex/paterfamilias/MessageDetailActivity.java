/*
 * Shows one message thread as a conversation: the original message as a left-hand bubble and each
 * feedback as a right-hand bubble, read from the shared ClientMgr by the "msgId" extra. The
 * current message type held by ClientMgr decides which store is read and whether replying is
 * offered; type 1 gets the parent title and no reply button. Tapping reply opens ReplyMsgActivity
 * with the message and owner ids. When a replyMessage broadcast reports success, the receiver
 * rereads the message and rebuilds the bubbles; it is registered from creation until destruction.
 */
package com.evronex.paterfamilias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.FeedbackMessage;
import com.evronex.paterfamilias.core.Message;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageDetailActivity extends CommonActiviey{
	/**
	 * Current message, replaced on every reload. It is null when the lookup finds nothing, and
	 * then updateUI draws nothing.
	 */
	private Message msg = null;
	private TextView titleTextView = null;
	private LinearLayout msgLinearLayout = null;
	private LayoutInflater mInflater = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			MessageDetailActivity.this.finish();
 		}
 	};
 	/**
 	 * Replies are offered only for type 0 messages once a message is loaded; "mId" and "tId" are
 	 * the extras ReplyMsgActivity reads in its onCreate.
 	 */
 	private View.OnClickListener mReplyBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
 			if (clientMgr.getnCurMessageType() == 0 && msg != null) {
 				Intent intent = new Intent(MessageDetailActivity.this, ReplyMsgActivity.class);
 				intent.putExtra("mId", msg.getStrId());
 				intent.putExtra("tId", msg.getStrOwnerId());
 				MessageDetailActivity.this.startActivity(intent);
 			}
 		}
 	};
 	/**
 	 * Missing extras leave the tip null and the result false, so a bare broadcast shows nothing
 	 * and reloads nothing. A successful replyMessage reloads the thread so the new reply appears.
 	 */
 	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean bResult = false;
			String strTips = null;
	        String strAction = intent.getAction();
	        Bundle extBundle = intent.getExtras();
	        if (extBundle != null) {
	        	strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
	        }
			if (strAction.compareTo("com.evronex.paterfamilias.webError") == 0) {
				if (strTips != null && strTips.length() > 0) {
					Toast.makeText(MessageDetailActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.replyMessage") == 0) {
				if (strTips != null && strTips.length() > 0) {
					Toast.makeText(MessageDetailActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if (bResult) {
					reloadData();
				}
			}
		}
	};
	
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        
        Button leftButton = (Button)findViewById(R.id.left_button);
        leftButton.setOnClickListener(mBackBtnListener);
     	Button rightButton = (Button)findViewById(R.id.right_button);
     	rightButton.setOnClickListener(mReplyBtnListener);
     	titleTextView = (TextView)findViewById(R.id.title_textview);
     	msgLinearLayout = (LinearLayout)findViewById(R.id.msg_content_linearLayout);
        //deal with title text
     	ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
     	if (clientMgr.getnCurMessageType() == 1) {
     		//parent message
     		rightButton.setVisibility(View.INVISIBLE);
     		titleTextView.setText(R.string.parent_message);
     	} else {
     		titleTextView.setText(R.string.teacher_message);
     	}
     	mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //register receiver
     	IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.replyMessage");
		// Removed only in onDestory, so a reply that succeeds while ReplyMsgActivity covers this
		// screen still reaches this receiver.
		registerReceiver(myReceiver, filter);
		//update data
		reloadData();
 	}
 	@Override
 	public void onDestroy() {
 		onDestory();
 	}
 	public void onDestory() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }
 	/**
 	 * Fills one bubble. Each label is cleared before it is set, so a null argument leaves that
 	 * label blank, and the avatar falls back to the user_icon drawable.
 	 */
 	private void initMsgView(View view, String nickName, String sendTime, String strImageUrl, String sendContent) {
 		if (view != null) {
 			WebImageView userImageView = (WebImageView)view.findViewById(R.id.user_icon_imageview);
	 		TextView msgTextView = (TextView)view.findViewById(R.id.msg_textView);
	 		TextView nameTextView = (TextView)view.findViewById(R.id.name_textView);
	 		TextView timeTextView = (TextView)view.findViewById(R.id.time_textView);
	 		TextView dateTextView = (TextView)view.findViewById(R.id.date_textView);
	 		
	 		nameTextView.setText("");
	 		if (nickName != null) {
	 			nameTextView.setText(nickName);
	 		}
	 		timeTextView.setText("");
	 		dateTextView.setText("");
	 		//string to date time
	 		if (sendTime != null) {
	 			try {
		 			SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm");
		 			SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat fmtReceive = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The send time must match "yyyy-MM-dd HH:mm:ss" and is split into an HH:mm
					// time label and a yyyy-MM-dd date label; if parsing fails, both labels stay
					// empty as cleared above.
					Date time = fmtReceive.parse(sendTime);
					timeTextView.setText(fmtTime.format(time));
		 			dateTextView.setText(fmtDate.format(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
	 		}
	 		userImageView.setImageResource(R.drawable.user_icon);
	 		if (strImageUrl != null) {
	 			userImageView.setImageUrl(strImageUrl);
	 		}
	 		msgTextView.setText("");
	 		if (sendContent != null) {
	 			msgTextView.setText(sendContent);
	 		}
 		}
 	}
 	private void updateUI() {
 		// 找不到该信件时不显示内容
 		if (mInflater != null && msg != null) {
 			// Cleared first so that a reload after a successful reply does not add the same
 			// bubbles twice.
 			msgLinearLayout.removeAllViews();
 			//add parent question
     		View askView = mInflater.inflate(R.layout.message_detail_left, null);
     		if (askView != null) {
     			msgLinearLayout.addView(askView);
     			initMsgView(askView, msg.getStrNickName(), msg.getStrSendTime(), msg.getStrImageUrl(), msg.getStrSendContent());
     		}
     		//add teacher feedback
     		List<FeedbackMessage> feedbackArray = msg.getFeedbackArray();
     		if (feedbackArray != null) {
     			for (FeedbackMessage fbMsg : feedbackArray) {
             		if (fbMsg != null) {
             			View answerView = mInflater.inflate(R.layout.message_detail_right, null);
             			if (answerView != null) {
             				msgLinearLayout.addView(answerView);
             				// Every feedback bubble uses the message's single feedback name and
             				// image; only the time and text come from each feedback entry, and
             				// null entries are skipped.
             				initMsgView(answerView, msg.getStrFeedbackName(), fbMsg.getStrSendTime(), msg.getStrFeedbackImageUrl(), fbMsg.getStrSendContent());
             			}
             		}
             	}
     		}
 		}
 	}
 	private void reloadData() {
 		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
 		// Requires the launching intent to carry extras; if there is no "msgId", null is passed to
 		// the lookup.
 		String msgId = getIntent().getExtras().getString("msgId");
 		if (clientMgr.getnCurMessageType() == 1) {
     		msg = clientMgr.getParentMessageByLId(msgId);
     	} else {
     		msg = clientMgr.getTeacherMessageByLId(msgId);
     	}
		updateUI();
 	}
}
