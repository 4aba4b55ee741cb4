/*
 * Shows the signed-in parent's picture, name and id above a list of that parent's children, with
 * rows that open editing screens. onCreate fills the views from the data cached in ClientMgr and
 * then asks the server for student info. The reply arrives as a broadcast; the receiver,
 * registered between onStart and onStop, shows any tip as a toast and, on success, reloads the
 * child list from ClientMgr. A reply broadcast while the activity is stopped reaches no receiver
 * here, so the list keeps its previous contents.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Parent;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;
import com.evronex.ui.WebImageView;

import java.util.List;

public class AccountManagerActivity extends CommonActiviey
{
	private WebImageView	iconImageView = null;
	private TextView 		nameTextView = null;
	private TextView 		serialTextView = null;
	private CornerListView	mInfoListView = null;
	private CornerListView	mChildListView = null;
	
	/**
	 * Stays null until a successful getStudentInfo broadcast calls reloadData; while it is null
	 * the child adapter reports zero rows.
	 */
	private List<Student>	studentArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);

		Button button = (Button) findViewById(R.id.left_button);
		button.setOnClickListener(mHomeBtnListener);

		button = (Button) findViewById(R.id.right_button);
		button.setOnClickListener(mAddBtnListener);
		
		iconImageView = (WebImageView) findViewById(R.id.user_icon_imageview);
		nameTextView = (TextView) findViewById(R.id.name_textView);
		serialTextView = (TextView) findViewById(R.id.serial_textView);
		
		mInfoListView = (CornerListView) findViewById(R.id.my_info_listview);
		mInfoListView.setAdapter(mInfoAdapter);
		mInfoListView.setOnItemClickListener(mInfoItemClickListener);
		
		mChildListView = (CornerListView) findViewById(R.id.child_listview);
		mChildListView.setAdapter(mChildAdapter);
		mChildListView.setOnItemClickListener(mChildItemClickListener);
		
		// updateUI runs first so the cached parent shows at once; the child list is still empty
		// because studentArray has not been loaded yet.
		updateUI();
		requestData();
	}
	
	@Override 
	public void onStart()
	{
		// Registering in onStart and unregistering in onStop keeps the two calls paired across
		// stop/start cycles, since unregistering a receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.getStudentInfo");
		registerReceiver(myReceiver, filter);
		
		super.onStart();
	}
	
	@Override 
	public void onStop()
	{
		unregisterReceiver(myReceiver);
		
		super.onStop();
	}
	
	private void updateUI()
	{
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		Parent parent = clientMgr.getParent();
		
		// The parent may be null, so each view is guarded separately and the picture is only
		// replaced when a URL exists.
		if(iconImageView != null && parent != null && parent.getStrImageUrl() != null)
		{
			iconImageView.setImageUrl(parent.getStrImageUrl());
		}
		
		if(nameTextView != null)
		{
			// Clearing first means a parent with no name leaves the field blank instead of keeping
			// earlier text.
			nameTextView.setText("");
			if(parent != null && parent.getStrName() != null)
				nameTextView.setText(parent.getStrName());
		}
		
		if(serialTextView != null)
		{
			serialTextView.setText("");
			if(parent != null && parent.getStrId() != null)
				serialTextView.setText("(" + parent.getStrId() + ")");
		}
		
		// Makes the child list call getCount and getView again against whatever studentArray
		// currently refers to.
		if(mChildAdapter != null)
		{
			mChildAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes the list held by ClientMgr, then refreshes the header and child rows through updateUI.
	 */
	private void reloadData()
	{
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		
		// 用getStudentArray获取孩子列表数据
		studentArray = clientMgr.getStudentArray();
		
		updateUI();
	}
	
	/**
	 * With no network only a toast is shown and nothing is sent, so no broadcast follows and the
	 * list stays as it is.
	 */
	private void requestData()
	{
		//检查网络状态
		if(Util.checkNetworkConnected(this))
		{
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			// The request is sent with the stored auth token and the parent's id; its result comes
			// back asynchronously as a broadcast handled by myReceiver.
			clientMgr.getWbHttpClient().sendGetStudentInfoRequest(clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId());
		}
		else
		{
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			AccountManagerActivity.this.finish();
		}
	};
	
	private View.OnClickListener mAddBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(AccountManagerActivity.this, AddChildActivity.class);
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener mInfoItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// 我的信息点击事件
			Intent intent = new Intent(AccountManagerActivity.this, EditParentInfoActivity.class);
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener mChildItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// 孩子信息点击事件
			Intent intent = new Intent(AccountManagerActivity.this, EditChildInfoActivity.class);
			// The row position is passed as the child's index; it matches studentArray because
			// getView binds row n to studentArray.get(n).
			intent.putExtra("Index", position);
			startActivity(intent);
		}
	};
	
	// mInfoAdapter目前只有"我的信息"的一项
	private BaseAdapter  mInfoAdapter = new BaseAdapter()
	{
		private LayoutInflater mInflater = null;
		
		@Override
		public int getCount() 
		{
			// A single fixed row: getItem returns null and getView only inflates the static
			// layout, with no data bound.
			return 1;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(mInflater == null)
			{
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.account_manager_myinfo_list_item, null);
			}
			
			return convertView;
		}
		
	};
	
	// mChildAdapter为孩子的列表
	private BaseAdapter  mChildAdapter = new BaseAdapter()
	{
		private LayoutInflater mInflater = null;
		
		@Override
		public int getCount() 
		{
			int nCount = 0;
			
			// A null list counts as zero rows, so getView is not called before the list is loaded.
			if(studentArray != null)
			{
				nCount = studentArray.size();
			}
			
			return nCount;
		}

		@Override
		public Object getItem(int position) 
		{
			return studentArray.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(mInflater == null)
			{
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.account_manager_child_list_item, null);
			}
			
			TextView nameTextView = (TextView) convertView.findViewById(R.id.child_name_textview);
			WebImageView iconImageView = (WebImageView) convertView.findViewById(R.id.user_icon_imageview);
			
			// A recycled convertView still shows the previous child's name and picture, so both
			// are reset before this child's values are applied.
			nameTextView.setText("");
			iconImageView.setImageResource(R.drawable.user_icon);
			
			// A null entry in the list shows the empty name and default picture set just above.
			Student stu = studentArray.get(position);
			if(stu != null)
			{
				String strName = stu.getStrName();
				if(strName != null)
					nameTextView.setText(strName);

				String strImageUrl = stu.getStrImageUrl();
				if(strImageUrl != null)
					iconImageView.setImageUrl(strImageUrl);
			}
			
			return convertView;
		}
		
	};
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String 	strTips = null;
			boolean bResult = false;
			
			String strAction = intent.getAction();
			// When the intent has no extras, tips stays null and result false, so a getStudentInfo
			// broadcast without extras neither toasts nor reloads.
			Bundle extBundle = intent.getExtras();
			if(extBundle != null)
			{
				strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
			}
			
			// compareTo returns 0 only for an identical string, so this is an exact match on the
			// action name.
			if(strAction.compareTo("com.evronex.paterfamilias.webError") == 0)
			{
				// Error tips are shown only when non-empty, whereas the getStudentInfo branch
				// below toasts any non-null tip, even an empty one.
				if(strTips != null && strTips.length() > 0)
				{
					Toast.makeText(AccountManagerActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			}
			else if (strAction.compareTo("com.evronex.paterfamilias.getStudentInfo") == 0) 
			{
				if(strTips != null)
				{
					Toast.makeText(AccountManagerActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				
				// Only a true result replaces the child list; on failure the previous list stays
				// on screen.
				if(bResult)
				{
					reloadData();
				}
			}
		}//onReceive
	};

}
