/*
 * Shows a per-catalog score analysis for the current student's current class as a list. onCreate
 * wires the back button and the adapter, then calls reloadData. reloadData looks up the student,
 * then the class through the shared school and class indexes, then that class's achievement, and
 * takes its analyze list. The adapter reads that list field directly, so updateUI only needs to
 * notify it after the field changes. No request is sent from here: the list shows what the shared
 * client manager already holds, and it stays empty when any lookup returns null.
 */
package com.evronex.paterfamilias;

import android.content.Context;
import android.content.Intent;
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
import com.evronex.paterfamilias.core.EnglishAchievement;
import com.evronex.paterfamilias.core.EnglishPracticeAnalyze;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;

import java.util.List;

public class AnalyzeActivity extends CommonActiviey {

	private ListView  			itemList = null;
	private List<EnglishPracticeAnalyze> analyzeArray=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.achievement_analyse);

		Button homeBtn =(Button)findViewById(R.id.left_button);
		homeBtn.setOnClickListener(mHomeBtnListener);
		
		itemList = (ListView)findViewById(R.id.achievement_analyse_listView);
		// The adapter is attached before reloadData so the notify in updateUI refreshes a list
		// that is already bound; until data arrives, getCount returns 0 because analyzeArray is
		// null.
		itemList.setAdapter(myAdapter);
        
        reloadData();
    }
	
	//!< 始终返回来
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener(){		
		public void onClick(View v) {
			// Back always starts AchievementActivity with a new intent and then finishes this
			// screen, rather than returning through the back stack.
			Intent mIntent = new Intent(AnalyzeActivity.this, AchievementActivity.class);
            startActivity(mIntent);
    		finish();
		}		
	}; 
    
    /**
     * Adapter over analyzeArray: getItem and getItemId both return the position itself, and
     * getView looks up the row in analyzeArray by that position.
     */
    private BaseAdapter myAdapter = new BaseAdapter() {
		
		private LayoutInflater mInflater=null;

		@Override
		public int getCount() {
			int nCount = 0;
			if(analyzeArray!=null) {
				nCount = analyzeArray.size();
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
			
			//!< 初始化view
			if(mInflater==null) {
				// Fetched once on the first getView call and reused for every later row.
				mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if(convertView==null) {
				// Rows are recycled through convertView, so each field is cleared before it is
				// filled and a null value leaves it blank.
				convertView = mInflater.inflate(R.layout.achievement_analyse_list_item, null);
			}
			TextView catalogTextView = (TextView)convertView.findViewById(R.id.catalog_textview);
			TextView averageScoreTextView = (TextView)convertView.findViewById(R.id.average_score_textview);
			TextView classRankTextView = (TextView)convertView.findViewById(R.id.class_rank_textview);
			TextView classAverageScoreTextView = (TextView)convertView.findViewById(R.id.class_average_score_textview);
			TextView classHighScoreTextView = (TextView)convertView.findViewById(R.id.class_high_score_textview);

			//!< 获取数据，并填充界面
			EnglishPracticeAnalyze item = analyzeArray.get(position);
			
			String strCatalogName = item.getStrName();
			catalogTextView.setText("");
			if(strCatalogName!=null) {
				catalogTextView.setText(strCatalogName);
			}
			
			String strAverageScore = item.getStrAveScore();		//!< 我的平均得分
			averageScoreTextView.setText("");
			if(strAverageScore!=null) {
				// Score strings get the unit_score resource text appended, so "85" is shown as
				// "85" followed by that unit.
				averageScoreTextView.setText(strAverageScore +getResources().getString(R.string.unit_score));
			}
			
			String strClassRank = item.getStrClassRank();
			classRankTextView.setText("");
			if(strClassRank!=null) {
				// rank_format is used as a String.format pattern, with the rank string as its only
				// argument.
				classRankTextView.setText(String.format(getResources().getString(R.string.rank_format),strClassRank));
			}
			
			String strClassAverageScore = item.getStrClassAverageScore();	//!< 班级平均得分
			classAverageScoreTextView.setText("");
			if(strClassAverageScore!=null) {
				classAverageScoreTextView.setText(strClassAverageScore + getResources().getString(R.string.unit_score));
			}
			
			String strHighScore = item.getStrClassHighScore();
			classHighScoreTextView.setText("");
			if(strHighScore!=null) {
				classHighScoreTextView.setText(strHighScore + getResources().getString(R.string.unit_score));
			}
			
			return convertView;
		}

	};
	

	
	//!< 辅助函数：更新界面数据
	private void updateUI() {	

		if(myAdapter!=null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	//!< 辅助函数：读取最新数据
	private void reloadData() {
        // Any step of this lookup can yield null; in that case analyzeArray keeps its previous
        // value (null on first load), and the list shows what it showed before.
        ClientMgr clientMgr = ClientMgr.sharedClientMgr(this.getApplicationContext());
		Student aStudent = clientMgr.getCurrentStudent();
		if(aStudent!=null) {
			ClassInfo aClassInfo = aStudent.getClassInfo(clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex());
			if(aClassInfo!=null) {
				EnglishAchievement aAchievement = aStudent.getAchievement(aClassInfo.getStrId());
				if(aAchievement!=null) {
					analyzeArray = aAchievement.getAnalyzeArray();
				}
			}
		}
		
		// Called even when nothing was found, so the list always reflects the current
		// analyzeArray.
		updateUI();

	}
}
