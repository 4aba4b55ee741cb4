/*
 * Shows the current student's honours: the total, the name, the count and a grid of badge images,
 * four to a row, where each image opens HonourPopDialog. onCreate registers the receiver for the
 * activity's whole life, draws the empty state, then sends the honour request. A successful reply
 * runs reloadData, which takes the honour list from the student and rebuilds the grid through
 * updateUI. curStudent and honourArray are the state that requestData, reloadData, updateUI and
 * the image click handlers share.
 */
package com.evronex.paterfamilias;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Rect;
import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Honour;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

import java.util.List;

public class HonourActivity extends CommonActiviey {	
	private TextView totalCountTextView = null;
	private TextView nameTextView = null;
	private TextView userCountView = null;
	private TableLayout contentLayout = null;
	
	/**
	 * Set by both requestData and reloadData from the ClientMgr singleton's current student.
	 */
	private Student curStudent = null;
	/**
	 * Read by the image click handlers at click time, so a later reload changes what an older
	 * index points to.
	 */
	private List<Honour> honourArray = null;
	
	private ProgressDialog loadingDialog = null;
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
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
				if(strTips != null && strTips.length() > 0)
				{
					Toast.makeText(HonourActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			}
			else if(strAction.compareTo("com.evronex.paterfamilias.getStudentHonour") == 0)
			{
				if(strTips != null)
				{
					Toast.makeText(HonourActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if(bResult)
				{
					reloadData();
				}
			}
			
			// Any broadcast this receiver handles closes the spinner, whether it succeeded, failed
			// or was an error.
			dismissLoad();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honour);		

		Button btn = (Button)findViewById(R.id.left_button);
		btn.setOnClickListener(mHomeBtnListener);
    	
		totalCountTextView = (TextView)findViewById(R.id.honour_total_count_textivew);
		nameTextView = (TextView)findViewById(R.id.username_textview);
		userCountView = (TextView)findViewById(R.id.honour_user_count_textview);
		contentLayout = (TableLayout)findViewById(R.id.tableLayout2);
    	
    	// Listens from creation to destruction, so a reply that comes while the screen is hidden
    	// still closes the loading dialog and fills the grid.
    	IntentFilter myFilter = new IntentFilter();
    	myFilter.addAction("com.evronex.paterfamilias.webError");
    	myFilter.addAction("com.evronex.paterfamilias.getStudentHonour");
        registerReceiver(myReceiver, myFilter);
    	
    	// At this point curStudent is still null, so this draws zeros, a blank name and an empty
    	// grid until the reply arrives.
    	updateUI();
    	requestData();
	}
    
    @Override
    public void onDestroy() {
    	unregisterReceiver(myReceiver);
    	// Also closes a spinner still open, so it does not outlive the activity.
    	dismissLoad();
    	super.onDestroy();
    }
	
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
    
    private void dismissLoad()
    {
        if(loadingDialog != null)
        {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
	
	private void updateUI()
	{    	
    	// Every call starts from these defaults and clears the table, so repeated replies rebuild
    	// the grid instead of adding duplicate rows.
    	totalCountTextView.setText("0");
    	nameTextView.setText("");
    	userCountView.setText("0");
    	
    	contentLayout.removeAllViews();
    	
    	if(curStudent != null)
    	{
    		String strTotalHonour = curStudent.getStrTotalHonour();
    		if(strTotalHonour != null)
    		{
    			totalCountTextView.setText(strTotalHonour);
    		}
    		
    		String strName = curStudent.getStrName();
    		if(strName != null)
    		{
    			nameTextView.setText(strName);
    		}
	    	
	    	if(honourArray != null)
	    	{
	    		// The user count is the size of the list, while the total above is the student's
	    		// own string.
	    		String strCount = Integer.toString(honourArray.size());
	    		if(strCount != null)
	    		{
	    			userCountView.setText(strCount);
	    		}
	    		
	    		int i = 0;
	    		TableRow rowLayout = null;
	    		for(Honour honour : honourArray)
	    		{
	    			// start a new row every four honours
	    			if(i % 4 == 0)
		    		{
	    				TableRow.LayoutParams params = new TableRow.LayoutParams(
	    						TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
	    				params.setMargins(10, 15, 10, 0);
		    			rowLayout = new TableRow(contentLayout.getContext());
		    			rowLayout.setGravity(Gravity.LEFT);
		    			rowLayout.setLayoutParams(params);
		    			rowLayout.setBackgroundColor(getTitleColor());
		                contentLayout.addView(rowLayout);
		    		}
		    		
		    		// Each image gets a quarter of the table width less 40, with a floor of 50.
		    		// For example, a 480 px table gives 120 - 40 = 80, and a table not yet laid
		    		// out (width 0) gives -40, which is raised to 50.
		    		int nWidth = contentLayout.getWidth() / 4 - 40;
		    		if(nWidth <= 50)
		    			nWidth = 50;
		        			    
		    		WebImageView honourImageView = new WebImageView(rowLayout.getContext());
		    		if(honourImageView != null)
		    		{	    			
		    			Rect subRect = honour.getSubImageRect();
		    			// Passes the honour's sub-rectangle within its image, plus the nWidth by
		    			// nWidth target size.
		    			honourImageView.setImageUrl(honour.getStrImageUrl(), 
		    					(int)subRect.getOrigin().getX(), (int)subRect.getOrigin().getY(),
		    					(int)subRect.getSize().getWidth(), (int)subRect.getSize().getHeight(),
		    					nWidth, nWidth);
		    			
		    			honourImageView.setClickable(true);
		    			honourImageView.setAdjustViewBounds(true);
		    			honourImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    			// The tag holds the honour's index, letting one click handler find the
		    			// right entry; the bounds check in onClick guards against a list replaced
		    			// by a later reload.
		    			honourImageView.setTag(Integer.valueOf(i));
		    			honourImageView.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v) {
		    					Integer tagInt = (Integer)v.getTag();
		    					if(honourArray != null && honourArray.size() > tagInt.intValue())
		    					{
		    						HonourPopDialog dialog = new HonourPopDialog(HonourActivity.this);
		    						dialog.setHonour(honourArray.get(tagInt));
		    						dialog.show();
		    					}
		    				}
					   	});
		    			
		    			TableRow.LayoutParams params = new TableRow.LayoutParams(
	    						TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		    			params.setMargins(10, 5, 10, 5);
		    			params.gravity = Gravity.CENTER;
		    			rowLayout.addView(honourImageView, params);
		    		}
		    		
		    		++i;
	    		}
	    		
	    		contentLayout.invalidate();
	    	}    	
    	}

	}
	
	/**
	 * If there is no current student, curStudent becomes null and updateUI shows the defaults,
	 * although honourArray keeps its old list.
	 */
	private void reloadData()
	{
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		curStudent = clientMgr.getCurrentStudent();
		if(curStudent != null)
		{
			this.honourArray = curStudent.getHonourArray();
		}
    	updateUI();
	}
    
	private void requestData()
    {
		// When offline, only a toast appears and no spinner opens.
		if(Util.checkNetworkConnected(this))
		{
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
			curStudent = clientMgr.getCurrentStudent();
			if(curStudent != null)
			{
				clientMgr.getWbHttpClient().sendGetStudentHonourRequest(
						clientMgr.getStrAuthToken(),
						clientMgr.getParent().getStrId(), curStudent.getStrId());
				// The spinner opens only after the request is sent, and only when a current
				// student exists.
				onLoad();
			}
		}
		else
		{
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
    }
}
