/*
 * Lists teacher or parent messages held by ClientMgr. A two-segment control switches between them,
 * and its choice is stored as ClientMgr's current message type (0 for teacher, anything else for
 * parent). requestData asks the server for the message count of the chosen kind and shows a
 * spinner. The count broadcast compares the server total with the size of the cached list and
 * either fetches only the missing messages or reloads at once. The message broadcast reloads on
 * success. reloadData points messageArray at ClientMgr's list and refreshes the adapter, and
 * tapping a row opens MessageDetailActivity with that message's id.
 */
package com.evronex.paterfamilias;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Message;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MessageCenterActivity extends CommonActiviey {
	private ListView itemList = null;
	private TextView teacherTextView = null;
	private TextView parentTextView = null;
	/**
	 * Null until the first reloadData. The adapter count and the item click both treat null as an
	 * empty list.
	 */
	private List<Message> messageArray = null;
	private ProgressDialog loadingDialog = null;

	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageCenterActivity.this.finish();
		}
	};

	private View.OnClickListener mRefreshBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestData();
		}
	};

	private View.OnClickListener mWriteMsgBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MessageCenterActivity.this, WriteMsgActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mTeacherTextViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			// Acts only when the type actually changes, so tapping the segment that is already
			// selected sends no request.
			if (clientMgr.getnCurMessageType() != 0) {
				clientMgr.setnCurMessageType(0);

				// The chosen segment gets white text on segment_on and the other gets black on
				// segment_off. onCreate applies the same pair of styles.
				teacherTextView.setTextColor(getResources().getColor(R.color.white));
				teacherTextView.setBackgroundResource(R.drawable.segment_on);
				parentTextView.setTextColor(getResources().getColor(R.color.black));
				parentTextView.setBackgroundResource(R.drawable.segment_off);

				requestData();
			}
		}
	};

	private View.OnClickListener mParentTextViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			if (clientMgr.getnCurMessageType() != 1) {
				clientMgr.setnCurMessageType(1);

				parentTextView.setTextColor(getResources().getColor(R.color.white));
				parentTextView.setBackgroundResource(R.drawable.segment_on);
				teacherTextView.setTextColor(getResources().getColor(R.color.black));
				teacherTextView.setBackgroundResource(R.drawable.segment_off);

				requestData();
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes messageArray directly, because the adapter's rows map
			// one-to-one onto that list.
			if (messageArray != null) {
				Message msg = messageArray.get(position);
				if (msg != null) {
					Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
					intent.putExtra("msgId", msg.getStrId());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * getItem and getItemId both return the position itself, not the Message. Any code that needs
	 * the message reads messageArray.
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {
		private LayoutInflater mInflater = null;
		
		@Override
		public int getCount() {
			int nCount = 0;
			if (messageArray != null) {
				nCount = messageArray.size();
			}
			return nCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fetches the inflater once, the first time a row is built.
			if (mInflater == null) {
				mInflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			}
			// Reuses a recycled row when one is given. Each field below is reset to a default
			// before filling, so a reused row never keeps text or an icon from its previous
			// message.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_center_list_item, null);
			}
			
			WebImageView imageView = (WebImageView) convertView.findViewById(R.id.user_icon_imageview);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
			TextView timeTextView = (TextView) convertView.findViewById(R.id.time_textView);
			TextView msgTextView = (TextView) convertView.findViewById(R.id.msg_textView);
			TextView countTextView = (TextView) convertView.findViewById(R.id.count_textView);
			
			Message msg = messageArray.get(position);
			String strImageUrl;
			// Teacher rows use the message's image URL, while parent rows use its feedback image
			// URL. The default user icon stays when the chosen URL is null.
			if (ClientMgr.sharedClientMgr(getApplicationContext()).getnCurMessageType() == 0) {
				strImageUrl = msg.getStrImageUrl();
			} else {
				strImageUrl = msg.getStrFeedbackImageUrl();
			}
			imageView.setImageResource(R.drawable.user_icon);
			if (strImageUrl != null) {
				imageView.setImageUrl(strImageUrl);
			}
			nameTextView.setText("");
			if (msg.getStrNickName() != null) {
				nameTextView.setText(msg.getStrNickName());
			}
			msgTextView.setText("");
			if (msg.getStrSendContent() != null) {
				msgTextView.setText(msg.getStrSendContent());
			}
			int nFeedbackCount = 0;
			if (msg.getFeedbackArray() != null) {
				nFeedbackCount = msg.getFeedbackArray().size();
			}
			// Shows the feedback count plus one, counting the original message. For example, two
			// feedbacks show 3, and a null feedback array shows 1.
			countTextView.setText(String.format(getResources().getString(R.string.message_count), nFeedbackCount+1));
			timeTextView.setText("");
			if (msg.getStrSendTime() != null) {
				try {
					// Re-formats the stored send time from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm",
					// dropping the year and seconds. If parsing fails, the time cell stays empty.
					timeTextView.setText(new SimpleDateFormat("MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(msg.getStrSendTime())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			return convertView;
		}
		
	};

	/**
	 * Missing extras leave the tip null and the result false. For the four message actions any
	 * non-null tip is toasted, even an empty one, while webError needs a non-empty tip.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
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
					Toast.makeText(MessageCenterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.getParentMessageCount") == 0) {
				if (strTips != null) {
					Toast.makeText(MessageCenterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				int nCount = 0;
				// Fetches only the messages missing from the cache. For example, a total of 25
				// with 20 cached requests 5 messages starting at offset 20. A total equal to or
				// below the cached size skips the request and reloads.
				int nTotal = clientMgr.getWbParentMessageCount();
				if (clientMgr.getParentMessageArray() != null) {
					nCount = clientMgr.getParentMessageArray().size();
				}
				if (nTotal > nCount) {
					// The reply to this fetch arrives as the getParentMessage broadcast, which
					// reloads the list when it succeeds.
					clientMgr.getWbHttpClient().sendGetParentMessageRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId(), nCount, nTotal-nCount);
				} else {
					reloadData();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.getTeacherMessageCount") == 0) {
				if (strTips != null) {
					Toast.makeText(MessageCenterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				int nCount = 0;
				int nTotal = clientMgr.getWbTeacherMessageCount();
				if (clientMgr.getTeacherMessageArray() != null) {
					nCount = clientMgr.getTeacherMessageArray().size();
				}
				if (nTotal > nCount) {
					// Same tail fetch for teacher messages. Its reply arrives as
					// getTeacherMessage.
					clientMgr.getWbHttpClient().sendGetTeacherMessageRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId(), nCount, nTotal-nCount);
				} else {
					reloadData();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.getTeacherMessage") == 0) {
				if (strTips != null) {
					Toast.makeText(MessageCenterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if (bResult) {
					reloadData();
				}
			} else if (strAction.compareTo("com.evronex.paterfamilias.getParentMessage") == 0) {
				if (strTips != null) {
					Toast.makeText(MessageCenterActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if (bResult) {
					reloadData();
				}
			}
			// Runs for every received action, including a count reply that starts a follow-up
			// fetch. The spinner is therefore closed before that fetch completes.
			dismissLoad();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		
		Button leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setOnClickListener(mHomeBtnListener);

		Button refreshButton = (Button) findViewById(R.id.right_subL_button);
		refreshButton.setOnClickListener(mRefreshBtnListener);

		Button writeMsgButton = (Button) findViewById(R.id.right_subR_button);
		writeMsgButton.setOnClickListener(mWriteMsgBtnListener);

		teacherTextView = (TextView) findViewById(R.id.teacher_msg_textView);
		teacherTextView.setOnClickListener(mTeacherTextViewListener);
		parentTextView = (TextView) findViewById(R.id.parent_msg_textView);
		parentTextView.setOnClickListener(mParentTextViewListener);

		// Set SegmentedControl.
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		// The initial segment styling follows the type stored in ClientMgr, so the screen opens on
		// the kind last selected there.
		if (clientMgr.getnCurMessageType() == 0) {
			teacherTextView.setTextColor(getResources().getColor(R.color.white));
			teacherTextView.setBackgroundResource(R.drawable.segment_on);
			teacherTextView.invalidate();
			parentTextView.setTextColor(getResources().getColor(R.color.black));
			parentTextView.setBackgroundResource(R.drawable.segment_off);
			parentTextView.invalidate();
		} else {
			parentTextView.setTextColor(getResources().getColor(R.color.white));
			parentTextView.setBackgroundResource(R.drawable.segment_on);
			parentTextView.invalidate();
			teacherTextView.setTextColor(getResources().getColor(R.color.black));
			teacherTextView.setBackgroundResource(R.drawable.segment_off);
			teacherTextView.invalidate();
		}

		itemList = (ListView)findViewById(R.id.msg_listView);
		itemList.setOnItemClickListener(mItemClickListener);
		itemList.setAdapter(myAdapter);
		
		requestData();
	}

	@Override
	public void onStart() {
		// Registered here and unregistered in onStop. Replies that arrive while the screen is
		// stopped are not handled by this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.getTeacherMessageCount");
		filter.addAction("com.evronex.paterfamilias.getParentMessageCount");
		filter.addAction("com.evronex.paterfamilias.getTeacherMessage");
		filter.addAction("com.evronex.paterfamilias.getParentMessage");
		registerReceiver(myReceiver, filter);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		unregisterReceiver(myReceiver);
		super.onStop();
	}

	private void onLoad() {
		// Keeps at most one non-cancelable "refreshing" dialog, so repeated refresh taps do not
		// stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(MessageCenterActivity.this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getResources().getString(R.string.refreshing));
			loadingDialog.show();
		}
	}

	private void dismissLoad() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
	
	private void updateUI() {
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses the list by the current type. A null list shows zero rows, because getCount treats
	 * null as empty.
	 */
	private void reloadData() {
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		if (clientMgr.getnCurMessageType() == 0) {
			messageArray = clientMgr.getTeacherMessageArray();
		} else {
			messageArray = clientMgr.getParentMessageArray();
		}
		updateUI();
	}

	/**
	 * Without a network connection only a toast appears, and the current list is left as it is.
	 * With a connection, only the count request is sent here; the actual messages are fetched from
	 * the count broadcast.
	 */
	private void requestData() {
		if (Util.checkNetworkConnected(MessageCenterActivity.this)) {
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			if (clientMgr.getnCurMessageType() == 0) {
				clientMgr.getWbHttpClient().sendGetTeacherMessageCountRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId());
			} else {
				clientMgr.getWbHttpClient().sendGetParentMessageCountRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId());
			}

			onLoad();
		} else {
			Toast.makeText(MessageCenterActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}
}
