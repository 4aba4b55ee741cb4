/*
 * Adds a child account under the logged-in parent. A three-row list collects the child's account,
 * password and call name. The add button runs validate and then submit, which reads the three
 * rows' EditTexts and sends the request through the ClientMgr HTTP client. A successful addChild
 * broadcast starts a refresh of the children and closes the screen. The receiver is registered in
 * onStart and unregistered in onStop.
 */
package com.evronex.paterfamilias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;

public class AddChildActivity extends CommonActiviey {
	private CornerListView mInfoListView = null;
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		AddChildActivity.this.finish();
      	}
	};
	
	private View.OnClickListener mAddBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		submit();
      	}
	};
	
	/**
	 * A fixed three-row adapter with no data items behind it. The typed values live only in the
	 * row EditTexts, which validate and submit read back through the list's children.
	 */
	private BaseAdapter mInfoAdapter = new BaseAdapter(){
    	private LayoutInflater mInflater = null;
    	
	    public int getCount() {	        
	        return 3;
	    }
	    public Object getItem(int position) {
	        return null;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (mInflater == null) {
	            mInflater = (LayoutInflater)AddChildActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	        }
	
	        // Recycled rows are configured again for their position below, so the label and input
	        // type always match the row.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.account_manager_addchild_list_item, null);
	        }
	        
	        TextView labelView = (TextView)convertView.findViewById( R.id.label_textview);
	        EditText editText =  (EditText)convertView.findViewById( R.id.info_editText);	        
	        switch( position){
		        case 0:
		        	labelView.setText( R.string.child_account);
		        	editText.setInputType( InputType.TYPE_CLASS_NUMBER);
		        	break;
		        case 1:
		        	labelView.setText( R.string.child_password);
		        	// Limits the password to digits and masks it with the password transformation.
		        	editText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		        	editText.setTransformationMethod(PasswordTransformationMethod.getInstance());	        	
		        	break;
		        case 2:
		        	labelView.setText( R.string.call_name);
		        	// The call name accepts free text, unlike the two numeric rows above.
		        	editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
		        	break;
		        default:
		        	break;
	        }
	        
	        return convertView;
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_addchild);
		
		Button btn = (Button)findViewById( R.id.left_button);
		btn.setOnClickListener( mHomeBtnListener);
		
		btn = (Button)findViewById( R.id.right_button);
		btn.setOnClickListener( mAddBtnListener);
		
		mInfoListView = (CornerListView)findViewById( R.id.account_manager_addchild_listView);
		mInfoListView.setAdapter(mInfoAdapter);
	}
	
	public void onStart() {
		// 注册广播监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction( "com.evronex.paterfamilias.webError");	
		filter.addAction( "com.evronex.paterfamilias.addChild");	
		
		this.registerReceiver( this.myReceiver, filter);
		super.onStart();
	}
	public void onStop() {
		// 反注册广播监听器
		this.unregisterReceiver( this.myReceiver);
		super.onStop();
	}
	
	/**
	 * Finds the three EditTexts through the list's children at positions 0 to 2. It checks the
	 * fields in order and stops at the first empty one, showing that field's message and focusing
	 * it. For example, a filled account with an empty password shows password_empty and never
	 * checks the call name.
	 */
	private boolean validate(){
		boolean valid = true;
		EditText accountEditText = (EditText) mInfoListView.getChildAt( 0).findViewById( R.id.info_editText);  
		
		EditText passwordEditText = (EditText) mInfoListView.getChildAt( 1).findViewById( R.id.info_editText);
		
		EditText callNameEditText = (EditText) mInfoListView.getChildAt( 2).findViewById( R.id.info_editText);
		
        if( accountEditText == null || accountEditText.getText().length() == 0){
        	Toast.makeText( this, R.string.child_account_empty, Toast.LENGTH_SHORT).show();
        	accountEditText.requestFocus();
            valid = false;
            
        }
        else{
        	if( passwordEditText == null || passwordEditText.getText().length() == 0){
        		Toast.makeText( this, R.string.password_empty, Toast.LENGTH_SHORT).show();
        		passwordEditText.requestFocus();
                valid = false;
        	}
        	else{
        		if( callNameEditText == null || callNameEditText.getText().length() == 0){
        			Toast.makeText( this, R.string.call_name_empty, Toast.LENGTH_SHORT).show();
        			callNameEditText.requestFocus();
                    valid = false;
        		}
        	}
        }
        
        return valid;
	}
	
	/**
	 * Validation comes first, so a filled form with no network shows only the network message. The
	 * reply comes back as an addChild broadcast.
	 */
	private void submit(){
		if( validate()){
			if( Util.checkNetworkConnected( this)){
				
				EditText accountEditText = (EditText) mInfoListView.getChildAt( 0).findViewById( R.id.info_editText);  
				
				EditText passwordEditText = (EditText) mInfoListView.getChildAt( 1).findViewById( R.id.info_editText);
				
				EditText callNameEditText = (EditText) mInfoListView.getChildAt( 2).findViewById( R.id.info_editText);
				
				ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
		      	clientMgr.getWbHttpClient().sendAddChildRequest( clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId(), accountEditText.getText().toString(), passwordEditText.getText().toString(), callNameEditText.getText().toString());
			}
			else{
				Toast.makeText( this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive( Context context, Intent intent) {
			String strTips = null;
			String strAction = intent.getAction();
			boolean bResult = false;
			
			Bundle extBundle = intent.getExtras();
			if( extBundle != null){
				strTips = extBundle.getString( "tips");
				bResult = extBundle.getBoolean( "result");
			}
			
			// The tips and result extras are read the same way as in the other screens' receivers.
			if( strAction.compareTo( "com.evronex.paterfamilias.webError") == 0){
				if( strTips != null && strTips.length() > 0){
					Toast.makeText( AddChildActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			}
			else if( strAction.compareTo( "com.evronex.paterfamilias.addChild") == 0){
				if( strTips != null){
					Toast.makeText( AddChildActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				
				if( bResult == true){
					// The children are asked for again, so the account screen lists the new one.
					ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
					clientMgr.getWbHttpClient().sendGetStudentInfoRequest( clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId());
					// Closes right away without waiting for the student info reply. This receiver
					// does not listen for getStudentInfo, so that reply is handled elsewhere.
					AddChildActivity.this.finish();
				}				
			}	
		}
	};
}
