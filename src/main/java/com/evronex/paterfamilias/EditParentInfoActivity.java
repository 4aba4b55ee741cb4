/*
 * Shows the signed-in parent's picture, name and id, and lets the parent change their password or
 * upload a new picture. The parent is fetched once from the shared ClientMgr in onCreate, and
 * updateUI, submit and onActivityResult all read it. The three-row list holds the old, new and
 * repeated password fields; validate reads them by child position, and submit sends the change
 * request through the web client. Results come back as broadcasts, which the receiver turns into
 * toasts. It closes the screen after a successful password change and calls updateUI after a
 * successful upload.
 */
package com.evronex.paterfamilias;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Parent;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;
import com.evronex.ui.WebImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EditParentInfoActivity extends CommonActiviey {

	private WebImageView iconImageView = null; 
	private ImageView changeImageView = null;
	private TextView nameTextView = null;
	private TextView serialTextView = null;
	private CornerListView mInfoListView = null;
	
	/**
	 * Read from ClientMgr once in onCreate and not read again afterwards. It may be null; updateUI
	 * allows for that, but submit and onActivityResult read its id directly.
	 */
	private Parent parent = null;
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();		
		}
	};
	
	private View.OnClickListener mRightBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submit();	
		}
	};
	
	/**
	 * Asks any app that can pick an image to return one. The choice arrives in onActivityResult
	 * with request code 1.
	 */
	private View.OnClickListener mChangeHeaderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();  
			intent.setType("image/*");  
			intent.setAction(Intent.ACTION_GET_CONTENT);  
			startActivityForResult(intent, 1);  		
		}
	};
	
	/**
	 * A fixed three-row adapter with no backing data, so getItem returns null and each id is the
	 * position. Row 0 is labelled old password, row 1 new password and row 2 repeat password;
	 * validate and submit depend on this order when they look up each child's edit field.
	 */
	private BaseAdapter mInfoAdapter = new BaseAdapter() {
		
		private LayoutInflater mInflater = null;
		
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			
			// The inflater is fetched on the first getView call and kept for later rows.
			if (mInflater == null) {
				mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			}
		
			// A recycled row is reused as it is. Only its label is reset, so any text already in
			// its edit field stays.
			if (view == null) {
				view = mInflater.inflate(R.layout.account_manager_edit_parent_list_item, null);
			}
			
			TextView labelView = (TextView)view.findViewById(R.id.label_textview);
			
			switch (index) {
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
			
			return view;
		}	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.account_manager_eidt_parent);
		
		Button leftButton = (Button)findViewById(R.id.left_button);
		leftButton.setOnClickListener(mHomeBtnListener);
		
		Button rightButton = (Button)findViewById(R.id.right_button);
		rightButton.setOnClickListener(mRightBtnListener);
		
		iconImageView = (WebImageView)findViewById(R.id.user_icon_imageview);
		
	    changeImageView = (ImageView)findViewById(R.id.change_header_imageView);
        changeImageView.setOnClickListener(mChangeHeaderListener);
        nameTextView = (TextView)findViewById(R.id.name_textView);
        serialTextView = (TextView)findViewById(R.id.serial_textView);
        
        mInfoListView = (CornerListView)findViewById(R.id.child_info_listview);
        mInfoListView.setAdapter(mInfoAdapter);
        
        
        // Takes the parent once here; later screens or requests do not refresh this copy.
        ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
        parent = clientMgr.getParent();
	    
        updateUI();
	}
	
	@Override
	public void onStart() {
		// Registered on every onStart and removed in onStop, so broadcasts that arrive while the
		// screen is not visible are not handled here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.changeUserPassword");
		filter.addAction("com.evronex.paterfamilias.uploadParentImage");
		registerReceiver(myReceiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		unregisterReceiver(myReceiver);
		super.onStop();
	}

	/**
	 * Name and serial are cleared first, so a missing value shows as empty rather than keeping
	 * earlier text. The id is wrapped in parentheses; for example, id 1024 shows as "(1024)". The
	 * picture is set only when a URL exists; otherwise the view keeps what it had.
	 */
	private void updateUI() {
		
		if (iconImageView != null) {
			if (parent != null && parent.getStrImageUrl() != null) {
				iconImageView.setImageUrl(parent.getStrImageUrl());
			}	
		}
		
		if (nameTextView != null) {
			nameTextView.setText("");
			if (parent != null && parent.getStrName() != null) {
				nameTextView.setText(parent.getStrName());
			}
		}
		
		if (serialTextView != null) {
			serialTextView.setText("");
			if (parent != null && parent.getStrId() != null) {
				serialTextView.setText("(" + parent.getStrId() + ")");
			}
		}
	}
	
	/**
	 * Checks the old, new and repeat fields in that order and stops at the first empty one with a
	 * toast and focus. It then compares repeat with new as exact strings. For example, new "abc1"
	 * and repeat "abc2" fail, and both fields are cleared with focus back on new. getChildAt looks
	 * up laid-out children, so all three rows must be on screen.
	 */
	private boolean validate() {
		
		boolean valid = false;
		
		EditText oldEditText = (EditText)mInfoListView.getChildAt(0).findViewById(R.id.info_editText);
		EditText newEditText = (EditText)mInfoListView.getChildAt(1).findViewById(R.id.info_editText);
		EditText repeatEditText = (EditText)mInfoListView.getChildAt(2).findViewById(R.id.info_editText);
		
		if (oldEditText == null || oldEditText.getText().length() == 0) {
			Toast.makeText(this, R.string.old_password_empty, Toast.LENGTH_SHORT).show();
		    oldEditText.requestFocus();
		    return valid;
		}
		
		if (newEditText == null || newEditText.getText().length() == 0) {
			Toast.makeText(this, R.string.new_password_empty, Toast.LENGTH_SHORT).show();
		    newEditText.requestFocus();
		    return valid;
		}
		
		if (repeatEditText == null || repeatEditText.getText().length() == 0) {
			Toast.makeText(this, R.string.repeat_password_empty, Toast.LENGTH_SHORT).show();
			repeatEditText.requestFocus();
			return valid;
		}
		
		if (repeatEditText.getText().toString().compareTo(newEditText.getText().toString()) != 0) {
			Toast.makeText(this, R.string.password_different, Toast.LENGTH_SHORT).show();
			newEditText.requestFocus();
			newEditText.setText("");
			repeatEditText.setText("");
			
			return valid;
		}
		
		valid = true;
		
		return valid;	
	}
	
	/**
	 * Sends only when validation passes and the network is available. No waiting dialog is shown;
	 * the outcome arrives as the changeUserPassword broadcast.
	 */
	private void submit() {
		 if(validate()) {
			
			 if( Util.checkNetworkConnected(EditParentInfoActivity.this)) {
				 
				 
				 EditText oldEditText = (EditText)mInfoListView.getChildAt(0).findViewById(R.id.info_editText);
				 EditText newEditText = (EditText)mInfoListView.getChildAt(1).findViewById(R.id.info_editText);
					
				 ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
				 // The parent id is passed for both of the two id arguments, followed by the old
				 // and new passwords as typed.
				 clientMgr.getWbHttpClient().sendChangeUserPasswordRequest(clientMgr.getStrAuthToken(), parent.getStrId(), parent.getStrId(), oldEditText.getText().toString(), newEditText.getText().toString());
				 
			 }
			 else {
				 Toast.makeText(EditParentInfoActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			 }
		 }	  
	}
	
	/**
	 * requestCode is not checked, so any OK result is read as a picked image URI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {            
	       Uri uri = data.getData();
	       ContentResolver cr = this.getContentResolver();  
	       
	       try {  
                 
	           // If the stream cannot be opened, FileNotFoundException is swallowed and nothing is
	           // uploaded. A stream that decodes to null is skipped too. The stream is closed once
	           // decoded.
	           InputStream headerStream = cr.openInputStream(uri);
	           Bitmap newHeaderBitmap = BitmapFactory.decodeStream(headerStream);  
	           headerStream.close();
	           if (newHeaderBitmap != null) {
	        	   
	        	   ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
	        	   // Scales the image to 74 by 74 pixels without filtering, turns it into bytes
	        	   // with Util and uploads it. The full-size decoded bitmap is then recycled. The
	        	   // outcome arrives as the uploadParentImage broadcast.
	        	   clientMgr.getWbHttpClient().sendUploadParentImageRequest(clientMgr.getStrAuthToken(), parent.getStrId(), Util.Bitmap2Bytes(Bitmap.createScaledBitmap(newHeaderBitmap, 74, 74, false))); 
	        	   newHeaderBitmap.recycle();		   
			  } 
	                
	         } catch (FileNotFoundException e) {}            
	         catch (IOException e) {}

	     }
	     super.onActivityResult(requestCode, resultCode, data);
	}   
	
	/**
	 * Reads the tip and result from the extras. Missing extras leave the tip null and the result
	 * false. webError shows only a non-empty tip, while the other two actions show any non-null
	 * tip, even an empty one.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){   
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
                	 Toast.makeText(EditParentInfoActivity.this, strTips, Toast.LENGTH_SHORT).show();
                 }
             }
             else if (strAction.compareTo("com.evronex.paterfamilias.changeUserPassword") == 0) {
            	 if (strTips != null) {
                	 Toast.makeText(EditParentInfoActivity.this, strTips, Toast.LENGTH_SHORT).show();				 
                 }
            	 // Only a true result closes the screen; on failure the user can edit the fields
            	 // and try again.
            	 if (bResult) {
            		 finish();
            	 }
             } 
             else if (strAction.compareTo("com.evronex.paterfamilias.uploadParentImage") == 0) {
            	 if (strTips != null) {
                	 Toast.makeText(EditParentInfoActivity.this, strTips, Toast.LENGTH_SHORT).show();				 
                 }
            	 // updateUI redraws from the parent already held; the new image URL is not fetched
            	 // here.
            	 if (bResult) {
            		 updateUI();
            	 }
             } 
		 }   
	
	};
}
