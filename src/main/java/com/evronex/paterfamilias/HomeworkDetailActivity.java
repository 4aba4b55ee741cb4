/*
 * Shows one past homework entry, picked by a position passed in the launching intent: its image,
 * evaluation text, start and finish times and class rank. The entry is looked up through the
 * ClientMgr singleton's current student and current school and class indexes. The position must
 * index the same list that HomeworkHistoryActivity displayed, because both screens read it through
 * getHistoryHomeworkArray with the same class id. The right button forwards that same position to
 * HomeworkContentActivity. The left button closes the screen.
 */
package com.evronex.paterfamilias;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Homework;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

public class HomeworkDetailActivity extends CommonActiviey {	
	/**
	 * Position in the current class's history list; stays 0 until onCreate reads the intent extra.
	 */
	private int nHistoryHomeworkIndex = 0;
	
	private WebImageView iconImageView = null;
	private TextView commentTextview = null;	
	private TextView startTextView = null;
	private TextView finishTextview = null;
	private TextView classRankTextview = null;
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
    private View.OnClickListener mRightBtnListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		Intent myIntent = new Intent(HomeworkDetailActivity.this, HomeworkContentActivity.class);
	        // Sends the position received from the history list, tagged with the "HistoryHomework"
	        // catalog value, so the content screen gets both the list name and the position.
	        myIntent.putExtra("Catalog", "HistoryHomework");
    		myIntent.putExtra("HistoryHomeworkIndex", nHistoryHomeworkIndex);
            startActivity(myIntent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail);
		
		// The key must match the extra that HomeworkHistoryActivity puts when a row is tapped.
		nHistoryHomeworkIndex = this.getIntent().getExtras().getInt("HistoryHomeworkIndex");
		
		Button btn = (Button)findViewById(R.id.left_button);
    	btn.setOnClickListener(mBackBtnListener);        	
    	
    	btn = (Button)findViewById(R.id.right_button);
    	btn.setOnClickListener(mRightBtnListener);
    	
    	iconImageView = (WebImageView)findViewById(R.id.user_icon_imageview);
    	commentTextview = (TextView)findViewById(R.id.comment_textView);
    	// The scrolling movement method lets a long evaluation scroll inside its fixed-size
    	// TextView.
    	commentTextview.setMovementMethod(ScrollingMovementMethod.getInstance());
    	startTextView = (TextView)findViewById(R.id.start_time_textview);
    	finishTextview = (TextView)findViewById(R.id.finish_time_textview);
    	classRankTextview = (TextView)findViewById(R.id.classrank_textview);
    	
    	// The views are filled only here, from data already held by the student object; this
    	// screen sends no request and registers no receiver.
    	updateUI();
	}
	
	void updateUI()
	{
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());
		Student student = clientMgr.getCurrentStudent();
		if(student != null)
		{
			ClassInfo classInfo = student.getClassInfo(clientMgr.getnCurSchoolIndex(),
        			clientMgr.getnCurClassIndex());
			if(classInfo != null)
			{
				// The same position and the same class id as in the history list reach the same
				// Homework object.
				Homework item = student.getHistoryHomeworkArray(
						classInfo.getStrId()).get(nHistoryHomeworkIndex);
				if(item != null)
				{
					iconImageView.setImageUrl(item.getStrImageUrl());
					commentTextview.setText(item.getStrEvaluate());
					startTextView.setText(item.getStrStartTime());
					finishTextview.setText(item.getStrFinishTime());
					// The rank defaults to "--" and is replaced only when the rank string is not
					// exactly "0". For example, "3" is formatted through rank_format, while "0"
					// keeps "--".
					classRankTextview.setText("--");
					if(item.getStrRank().compareTo("0") != 0)
						classRankTextview.setText(String.format(getResources().getString(R.string.rank_format),
								item.getStrRank()));
				}
			}
		}
	}
}
