/*
 * Lists the items of one homework for the current child and class, taking either the latest
 * homework or one from the history list. The caller picks which through the "Catalog" intent
 * extra: the value "Homework" means the latest, and any other value reads the
 * "HistoryHomeworkIndex" extra. reloadData fills homeworkItemArray from ClientMgr once, in
 * onCreate, and notifies the adapter, which reads that list directly.
 */
package com.evronex.paterfamilias;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Homework;
import com.evronex.paterfamilias.core.HomeworkItem;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;

import java.util.List;

public class HomeworkContentActivity extends CommonActiviey {
	
	private ListView itemList = null;
	/**
	 * Null until reloadData finds a homework; until then the adapter reports zero rows.
	 */
	private List<HomeworkItem> homeworkItemArray = null;
	private Button backBtn = null;

	/** 返回*/
	private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HomeworkContentActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_content);
		
		backBtn = (Button)findViewById( R.id.left_button );
		backBtn.setOnClickListener( mBackBtnListener );
		
		itemList = (ListView)findViewById( R.id.homework_content_listView );
		itemList.setAdapter(myAdapter);
		
		reloadData();
	}
	
	private void updateUI() {
		if ( myAdapter != null ) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	private void reloadData() {
		ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext() );
		Student curStudent = clientMgr.getCurrentStudent();
		if ( curStudent != null ) {
			ClassInfo curClassInfo = curStudent.getClassInfo( clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex() );
			if ( curClassInfo != null ) {
				Homework curHomework = null;
				String strBackBtn = null;
				
				// The launching intent must carry extras with a "Catalog" string. The back button
				// label also shows which kind of homework is on screen.
				if ( getIntent().getExtras().getString("Catalog").compareTo("Homework") == 0 ) {
					strBackBtn = getResources().getString(R.string.new_homework);
					curHomework = curStudent.getLatestHomework( curClassInfo.getStrId() );
				}
				else {
					strBackBtn = getResources().getString(R.string.homework_info);
					int nHistoryHomeworkIndex = getIntent().getExtras().getInt("HistoryHomeworkIndex");
					// The index selects an entry from this class's history list.
					curHomework = curStudent.getHistoryHomeworkArray( curClassInfo.getStrId() ).get(nHistoryHomeworkIndex);
				}
	
				if ( strBackBtn != null) {
					backBtn.setText( strBackBtn );
				}
				
				if ( curHomework != null ) {
					homeworkItemArray = curHomework.getHomeworkInfoArray();
				}
			}
		}

		updateUI();
	}
	
	private BaseAdapter myAdapter = new BaseAdapter() {
		private LayoutInflater mInflater = null;

		@Override
		public int getCount() {
			int nCount = 0;
			if ( homeworkItemArray != null) {
				nCount = homeworkItemArray.size();
			}

			return nCount;	
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; getView looks rows up directly in
			// homeworkItemArray.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mInflater == null) {
				// Fetched once, when the first row is built, and kept for later rows.
				mInflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
			}

			// Rows are reused, so each row overwrites every field; a null value leaves its field
			// blank.
			if ( convertView == null ) {
				convertView = mInflater.inflate(R.layout.homework_content_list_item, null);
			}

			TextView nameTextView = (TextView)convertView.findViewById( R.id.practice_name_textview );
			TextView highScoreTextView = (TextView)convertView.findViewById( R.id.high_score_textview);
			TextView countTextView = (TextView)convertView.findViewById( R.id.practice_count_textview );
			TextView statusTextView = (TextView)convertView.findViewById( R.id.homework_status_textview );

			HomeworkItem item = homeworkItemArray.get(position);
			String strName = item.getStrName();
			nameTextView.setText("");
			if (strName != null) {
				nameTextView.setText( strName );
			}

			String strScore = item.getStrScore();
			highScoreTextView.setText("");
			if (strScore != null) {
				// Score and count are shown with their unit strings appended after the server
				// text.
				highScoreTextView.setText(strScore+getResources().getString(R.string.unit_score));
			}

			String strCount = item.getStrCount();
			countTextView.setText("");
			if (strCount != null) {
				countTextView.setText(strCount+ getResources().getString(R.string.unit_count));
			}

			statusTextView.setText("--");
			String strStatus = item.getStrStatus();
			if ( strStatus != null ) {
				// The status is the text "true" or "false"; any other value, or null, shows "--".
				if ( strStatus.compareTo("true") == 0 ) {
					statusTextView.setText(getResources().getString(R.string.complete));
				}
				else if ( strStatus.compareTo("false") == 0) {
					statusTextView.setText(getResources().getString(R.string.uncomplete));
				}
			}	

			return convertView;	
		}
	};
}
