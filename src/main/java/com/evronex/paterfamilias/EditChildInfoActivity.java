/*
 * Lets the parent change the password of one child account, chosen by the Index extra as an index
 * into the client manager's student list. The header shows that child's icon, name and id. A fixed
 * three-row list holds the old, new and repeated password fields. The right button calls submit,
 * which runs validate on those fields (read from the list's child views) and then sends the change
 * through the shared HTTP client. A broadcast receiver, registered between onStart and onStop,
 * shows the server's tip and closes the screen on success.
 */
package com.evronex.paterfamilias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;
import com.evronex.ui.WebImageView;

/*
 * 1、修改子账户密码
 */
public class EditChildInfoActivity extends CommonActiviey {

	private WebImageView iconImageView = null;
	private TextView nameTextView = null;
	private TextView serialTextView = null;
	private CornerListView mInfoListView = null;
	
	/**
	 * Child account being edited. It stays null when Index is negative, and then the header fields
	 * are left blank.
	 */
	private Student student = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_manager_edit_child);

    	Button homeBtn =(Button)findViewById(R.id.left_button);
    	homeBtn.setOnClickListener(mHomeBtnListener);
    	
    	Button rightButton =(Button)findViewById(R.id.right_button);
    	rightButton.setOnClickListener(mRightBtnListener);
    	
    	iconImageView = (WebImageView)findViewById(R.id.user_icon_imageview);
    	nameTextView = (TextView)findViewById(R.id.name_textView);
    	serialTextView = (TextView)findViewById(R.id.serial_textView);
    	
    	mInfoListView = (CornerListView)findViewById(R.id.child_info_listview);
    	mInfoListView.setAdapter(mInfoAdapter);
    	
    	//!< 获取当前用户
    	Bundle extBundle = this.getIntent().getExtras();
    	// A missing Index key reads as 0, which selects the first student; a negative value leaves
    	// student null.
    	int nLocation = extBundle.getInt("Index");
    	if(nLocation>=0) {
    		ClientMgr clientMgr = ClientMgr.sharedClientMgr(this.getApplicationContext());	    		
    		student = clientMgr.getStudentArray().get(nLocation);
    	}
    	

    	updateUI();
	}
	
	@Override
	public void onStart() {
		// Registered in onStart and removed in onStop, so replies that arrive while the screen is
		// not visible are not handled.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.evronex.paterfamilias.webError");
        filter.addAction("com.evronex.paterfamilias.changeUserPassword");
		registerReceiver(myReceiver, filter);
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		unregisterReceiver(myReceiver);
		super.onStop();
	}
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener(){		
		public void onClick(View v) {

			finish();
		}		
	}; 
	
	private View.OnClickListener mRightBtnListener = new View.OnClickListener(){		
		public void onClick(View v) {
			submit();	//!< 提交
		}		
	};
	
	
	//!< adapter用以显示修改界面
	private BaseAdapter mInfoAdapter = new BaseAdapter() {

		private LayoutInflater mInflater=null;
		
		@Override
		public int getCount() {
			//!< 显示老密码、新密码和密码验证
			return 3;
		}

		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			//!< 初始化view
			if(mInflater==null) {
				mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if(convertView==null) {
				convertView = mInflater.inflate(R.layout.account_manager_edit_child_list_item, null);
			}
			TextView labelView = (TextView)convertView.findViewById(R.id.label_textview);
			
			// Only the label differs between rows. Every row's edit field has the same id,
			// info_editText, so the fields are told apart only by row order.
			switch(position) {
			case 0:
				labelView.setText(R.string.old_password);
			    break;
			case 1:
				labelView.setText(R.string.new_password);
			    break;
			case 2:
				labelView.setText(R.string.repeat_password);
			    break;
		    default:
			    break;
			}
			
			return convertView;
		}
	};
	
	
	private void updateUI() {
		//!< 填充界面
		if(iconImageView!=null && student!=null && student.getStrImageUrl()!=null) {
			iconImageView.setImageUrl(student.getStrImageUrl());
		}
		if(nameTextView!=null) {
			nameTextView.setText("");
			if(student!=null && student.getStrName()!=null) {
				nameTextView.setText(student.getStrName());
			}
		}
		if(serialTextView!=null) {
			serialTextView.setText("");
			if(student!=null && student.getStrId()!=null) {
				// The id is shown in parentheses, so id 1024 appears as "(1024)".
				serialTextView.setText("("+student.getStrId()+")");
			}
		}
	}
	
	//!< 用户自定义广播处理函数
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	String strTips = null;
        	boolean bResult = false;
            String strAction  = intent.getAction();
            Bundle extBundle = intent.getExtras();
            if(extBundle!=null) {
            	strTips = extBundle.getString("tips");
            	bResult = extBundle.getBoolean("result");
            }           

            // A web error only shows a non-empty tip. The password reply shows any tip and
            // finishes the activity when its result is true, so on failure the entered fields stay
            // for another try.
            if(strAction.compareTo("com.evronex.paterfamilias.webError")==0) {
            	if(strTips!=null && strTips.length()>0) {
            		Toast.makeText(EditChildInfoActivity.this, strTips, Toast.LENGTH_SHORT).show();
            	}
            }
            else if(strAction.compareTo("com.evronex.paterfamilias.changeUserPassword")==0) {
            	if(strTips!=null) {
            		Toast.makeText(EditChildInfoActivity.this, strTips, Toast.LENGTH_SHORT).show();
            	}
            	
            	if(bResult) {	//!< 成功则关闭界面
            		finish();
            	}
            }
            
		
        }
    };

    //!< 验证用户数据是否合法
	private boolean validate() {
		// Fields are read from the list's current child views at indexes 0, 1 and 2.
		EditText oldText = (EditText)((mInfoListView.getChildAt(0)).findViewById(R.id.info_editText));
		EditText newText = (EditText)((mInfoListView.getChildAt(1)).findViewById(R.id.info_editText));
		EditText repeatText = (EditText)((mInfoListView.getChildAt(2)).findViewById(R.id.info_editText));
		
		boolean bRet = false;
		// Checks run in the order old, new, repeat, and the first empty field gets a toast and
		// focus. If new and repeat differ, both are cleared and the new field is focused. Only
		// when all three are filled and the two new values match does the method return true.
		if(oldText!=null && oldText.getText().length()!=0) {
			if(newText!=null && newText.getText().length()!=0) {
				if(repeatText!=null && repeatText.getText().length()!=0) {
					if(repeatText.getText().toString().compareTo(newText.getText().toString())!=0) {
						Toast.makeText(this, R.string.password_different, Toast.LENGTH_SHORT).show();
						newText.requestFocus();
						newText.setText("");
						repeatText.setText("");
					} else {
						bRet = true;	//!< 全部正确
					}
				} else {
					Toast.makeText(this, R.string.repeat_password_empty, Toast.LENGTH_SHORT).show();
					repeatText.requestFocus();
				}
			} else {
				Toast.makeText(this, R.string.new_password_empty, Toast.LENGTH_SHORT).show();
				newText.requestFocus();
			}
		} else {
			Toast.makeText(this, R.string.old_password_empty, Toast.LENGTH_SHORT).show();
			oldText.requestFocus();
		}
		
		return bRet;
	}
	
    //!< 正式提交到服务器
	private void submit() {
		// Nothing is sent unless validation passes and the network is connected.
		if(validate()) {
			if(Util.checkNetworkConnected(this)==true) {
				EditText oldText = (EditText)((mInfoListView.getChildAt(0)).findViewById(R.id.info_editText));
				EditText newText = (EditText)((mInfoListView.getChildAt(1)).findViewById(R.id.info_editText));
				
				ClientMgr clientMgr = ClientMgr.sharedClientMgr(this.getApplicationContext());
				// Sends the auth token, parent id, the child's id, and the old and new passwords;
				// the repeat field was only needed for validation.
				clientMgr.getWbHttpClient().sendChangeUserPasswordRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId(), student.getStrId(), oldText.getText().toString(), newText.getText().toString());
			} else {
				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
