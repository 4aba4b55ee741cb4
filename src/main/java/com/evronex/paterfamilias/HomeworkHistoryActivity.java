/*
 * Lists the current class's past homework, fetched in two network steps. onStart registers the
 * receiver and calls requestData, which asks for the count. A successful count broadcast makes the
 * receiver ask for the items, and a successful item broadcast runs reloadData, which takes the
 * list from the student and refreshes the adapter. The spinner opens after the first request and
 * closes on the next broadcast the receiver handles, except a successful count reply that goes on
 * to send the item request. Tapping a row opens HomeworkDetailActivity with that row's position.
 * Because registration and the request sit in onStart, each return to the screen fetches again.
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
import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Homework;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;

import java.util.List;

public class HomeworkHistoryActivity extends CommonActiviey {
	private ListView itemList = null;
	/**
	 * Null until the first successful reload. The adapter, the row click listener and reloadData
	 * all share it.
	 */
	private List<Homework> homeworkArray = null;
	/**
	 * Non-null only while the spinner is showing, which also keeps onLoad from stacking a second
	 * dialog.
	 */
	private ProgressDialog loadingDialog = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = 
    	new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The position is checked against the current list before use, so a tap on a position
        	// past the end of the list opens nothing.
        	if(homeworkArray != null && homeworkArray.size() > position)
        	{
        		Intent myIntent = new Intent(HomeworkHistoryActivity.this, HomeworkDetailActivity.class);
        		myIntent.putExtra("HistoryHomeworkIndex", position);
        		startActivity(myIntent);
	        }
        }
    };
    
	private BaseAdapter myAdapter = new BaseAdapter() { 
		private LayoutInflater mInflater = null;
		
		// Returns 0 while no list is loaded, so the list view starts empty.
		public int getCount() {
			int nCount = 0;
	    	if(homeworkArray != null)
	    	{
	    		nCount = homeworkArray.size();
	    	}
	        return nCount;
	    }

	    // Returns the position rather than the Homework; getView reads the entry straight from
	    // homeworkArray.
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if(mInflater == null)
	        {
	        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	        
	        // Reuses a recycled row view when one is given, and inflates a new row only otherwise.
	        if(convertView == null)
	        {
	        	convertView = mInflater.inflate(R.layout.homework_history_list_item, null);
	        }
	        
	        TextView stTextView = (TextView)convertView.findViewById(R.id.start_time_textview);
	        TextView ftTextView = (TextView)convertView.findViewById(R.id.finish_time_textview);
	        TextView crTextView = (TextView)convertView.findViewById(R.id.class_rank_textview);
	        Homework item = homeworkArray.get(position);
	        
	        stTextView.setText(item.getStrStartTime());
	        ftTextView.setText(item.getStrFinishTime());
	        // Both branches set the rank text, so a recycled row never keeps the rank of the entry
	        // it showed before. The rule is the same as on the detail screen: "0" shows "--", and
	        // any other value is formatted.
	        if(item.getStrRank().compareTo("0") != 0)
	        	crTextView.setText(String.format(getResources().getString(R.string.rank_format),
	        			item.getStrRank()));
	        else
	        	crTextView.setText("--");
	        
	        return convertView;
	    }
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_history);
		
		Button btn = (Button)findViewById(R.id.left_button);
    	btn.setOnClickListener(mBackBtnListener);

    	itemList = (ListView)findViewById(R.id.homework_history_listView);
    	itemList.setOnItemClickListener(mItemClickListener);
    	itemList.setAdapter(myAdapter);
	}
	
	@Override
    public void onStart() {
    	// Covers the error broadcast and the replies to both request steps.
    	IntentFilter myFilter = new IntentFilter();
    	myFilter.addAction("com.evronex.paterfamilias.webError");
    	myFilter.addAction("com.evronex.paterfamilias.getHistoryHomeworkCount");
    	myFilter.addAction("com.evronex.paterfamilias.getHistoryHomework");
        // Registered before requestData sends anything, so even a quick reply finds the receiver
        // in place.
        registerReceiver(myReceiver, myFilter);
        
        requestData();
        
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	// Pairs with the registration in onStart. Broadcasts sent while the screen is stopped are
    	// not received here.
    	unregisterReceiver(myReceiver);
    	super.onStop();
    }
    
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without extras, the result counts as failure and no tip is shown.
			boolean bResult = false;
			String strTips = null;
			String strAction = intent.getAction();
			Bundle extBundle = intent.getExtras();
			if(extBundle != null)
			{
				strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
			}
			if(strAction.compareTo("com.evronex.paterfamilias.webError") == 0)
			{
				// A webError tip is shown only when non-empty, while the other two actions show
				// any non-null tip, even an empty one.
				if(strTips != null && strTips.length() > 0)
				{
					Toast.makeText(HomeworkHistoryActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			}
			else if(strAction.compareTo("com.evronex.paterfamilias.getHistoryHomeworkCount") == 0)
			{
				if(strTips != null)
				{
					Toast.makeText(HomeworkHistoryActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if(bResult)
				{
					ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
					Student student = clientMgr.getCurrentStudent();
					if(student != null)
					{
						ClassInfo classInfo = student.getClassInfo(clientMgr.getnCurSchoolIndex(),
			        			clientMgr.getnCurClassIndex());
						if(classInfo != null)
						{
							// Passes 0 and the count the student now holds for this class, a count
							// that the successful count reply is expected to have stored.
							clientMgr.getWbHttpClient().sendGetHistoryHomeworkRequest(
									clientMgr.getStrAuthToken(),
									clientMgr.getParent().getStrId(), student.getStrId(),
									classInfo.getStrId(), 0, student.getHistoryHomeworkCount(
											classInfo.getStrId()));
							// 等作业列表的应答再关闭加载框
							return;
						}
					}
				}
			}
			else if(strAction.compareTo("com.evronex.paterfamilias.getHistoryHomework") == 0)
			{
				if(strTips != null)
				{
					Toast.makeText(HomeworkHistoryActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if(bResult)
				{
					reloadData();
				}
			}
			
			// Every handled broadcast, success or failure, closes the spinner, so a webError also
			// ends the wait; only a count reply that sends the item request leaves it open.
			dismissLoad();
		}
	};
	
	/**
	 * Does nothing if a dialog is already open. Because the dialog is not cancelable, only
	 * dismissLoad closes it.
	 */
	private void onLoad()
    {
    	if(loadingDialog == null)
    	{
	    	loadingDialog = new ProgressDialog(this);
	    	loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	loadingDialog.setIndeterminate(false);
	    	loadingDialog.setCancelable(false);
	    	loadingDialog.setMessage(getResources().getString(R.string.refreshing));
	        loadingDialog.show();
    	}
    }
    
    /**
     * Clears the field after cancelling, so the next onLoad builds a fresh dialog.
     */
    private void dismissLoad()
    {
        if(loadingDialog != null)
        {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
	
	void updateUI()
	{
		if(myAdapter != null)
    	{
    		myAdapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * If the student or class is missing, homeworkArray keeps its previous list, but the adapter
	 * is still told to refresh.
	 */
	void reloadData()
	{
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		Student student = clientMgr.getCurrentStudent();
		if(student != null)
		{
			ClassInfo classInfo = student.getClassInfo(clientMgr.getnCurSchoolIndex(),
        			clientMgr.getnCurClassIndex());
			if(classInfo != null)
			{
				homeworkArray = student.getHistoryHomeworkArray(classInfo.getStrId());
			}
		}
		updateUI();
	}
	
	void requestData()
    {
		// When offline, only a toast appears: no request is sent and no spinner opens, so the list
		// keeps whatever it last showed.
		if(Util.checkNetworkConnected(this))
		{
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			Student student = clientMgr.getCurrentStudent();
			if(student != null)
			{
				ClassInfo classInfo = student.getClassInfo(clientMgr.getnCurSchoolIndex(),
	        			clientMgr.getnCurClassIndex());
				if(classInfo != null)
				{
					clientMgr.getWbHttpClient().sendGetHistoryHomeworkCountRequest(
							clientMgr.getStrAuthToken(),
							clientMgr.getParent().getStrId(), student.getStrId(),
							classInfo.getStrId());
					
					// The spinner opens only after a request has actually been sent; with no
					// student or class, nothing is sent and nothing opens.
					onLoad();
				}
			}
		}
		else
		{
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
    }
}
