/*
 * Shows one child's English vocabulary summary and evaluation for one class, and lets the parent
 * switch child or class, share the summary to Sina, or open the trend and analysis screens.
 * onCreate draws the blank screen, then requestData sends an achievement request through the
 * ClientMgr singleton's HTTP client. The reply comes back as a broadcast, and a successful
 * getStudentAchievement one runs reloadData. reloadData reads the current student from ClientMgr
 * again, rebuilds the chooser lists and repaints through updateUI. The two choosers write their
 * picks into ClientMgr's student, school and class indexes before calling requestData, because
 * that is where requestData and reloadData read the selection from.
 */
package com.evronex.paterfamilias;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.api.sns.UMSnsService;
import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.EnglishAchievement;
import com.evronex.paterfamilias.core.SchoolInfo;
import com.evronex.paterfamilias.core.Student;
import com.evronex.paterfamilias.core.VocabularySummary;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends CommonActiviey {
	private TextView nameTextView = null;
	private TextView serialTextView = null;
	private TextView classTextView = null;
	private TextView errorTextView = null;
	private WebImageView iconImageView = null;
	private TextView commentTextView = null;
	private TextView totalTextView = null;
	private TextView needTextView = null;
	private TextView learnedTextview = null;
	private TextView averageTextview = null;
	private Student curStudent = null;
	private ClassInfo curClassInfo = null;
	private EnglishAchievement curAchievement = null;
	
	/**
	 * These four lists are built together in reloadData. The class dialog's chosen position
	 * indexes classNameArray, classIndexRsArray and schoolIndexRsArray alike, so all three must
	 * stay the same length and order. They stay null until the first successful reload, and the
	 * choosers do nothing until then.
	 */
	private List<String> studentNameArray = null;
	private List<String> classNameArray = null;
	private List<Integer> classIndexRsArray = null;
	private List<Integer> schoolIndexRsArray = null;
	
	/**
	 * Dialog positions for the child and class choosers. The "Old" copies are taken when a dialog
	 * opens so that Cancel can restore the previous choice.
	 */
	private int nStudentSingleChooseIndex = 0;
	private int nOldStudentSingleChooseIndex = 0;
	private int nClassSingleChooseIndex = 0;
	private int nOldClassSingleChooseIndex = 0;
	
	private View.OnClickListener mNameTextViewListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		// 首次应答前还没有孩子列表
      		if( studentNameArray == null){
      			return;
      		}
      		
      		// Kept so that Cancel can undo taps on the radio items. Each tap writes
      		// nStudentSingleChooseIndex straight away.
      		nOldStudentSingleChooseIndex = nStudentSingleChooseIndex;
      		AlertDialog.Builder dialog = new AlertDialog.Builder( AchievementActivity.this )
      		.setTitle(R.string.choose_student)
  			.setSingleChoiceItems(studentNameArray.toArray(new String[0]), nStudentSingleChooseIndex, new DialogInterface.OnClickListener() {  			
  				public void onClick(DialogInterface dialog, int whichButton) {
  					// List taps give positions from 0 up, while the dialog button constants are
  					// negative, so only real item taps change the choice.
  					if( whichButton >= 0){
  						nStudentSingleChooseIndex = whichButton;
  					}
  				}
  			}).setPositiveButton( R.string.confirm, new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int whichButton){ 
  					
  					// A new child has a different class list, so the class chooser goes back to
  					// its first entry, in line with school 0 and class 0 set below.
  					nClassSingleChooseIndex = 0;
  					
  					ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
  					// nStudentSingleChooseIndex is a position in studentNameArray, which
  					// reloadData builds in the order of clientMgr.getStudentArray().
  					clientMgr.setnCurStudentIndex( nStudentSingleChooseIndex);
  					// The old school and class indexes belonged to the previous child, so both are
  					// reset before requestData resolves the class through them.
  					clientMgr.setnCurSchoolIndex( 0);
  					clientMgr.setnCurClassIndex( 0);
  					
  					// Must come after the setters, because requestData reads the current student
  					// and class from ClientMgr.
  					requestData();
  				}
  			}).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
  				  
  				public void onClick(DialogInterface dialog, int whichButton){
  					nStudentSingleChooseIndex = nOldStudentSingleChooseIndex;
  				}
  			});
      		dialog.show();
      	}
	};
	
	private View.OnClickListener mClassTextViewListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		// 首次应答前还没有班级列表
      		if( classNameArray == null){
      			return;
      		}
      		
      		nOldClassSingleChooseIndex = nClassSingleChooseIndex;
      		AlertDialog.Builder dialog = new AlertDialog.Builder( AchievementActivity.this )
      		.setTitle(R.string.choose_class)
  			.setSingleChoiceItems(classNameArray.toArray(new String[0]), nClassSingleChooseIndex, new DialogInterface.OnClickListener() {  			
  				public void onClick(DialogInterface dialog, int whichButton) {
  					if( whichButton >= 0){
  						nClassSingleChooseIndex = whichButton;
  					}
  				}
  			}).setPositiveButton( R.string.confirm, new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int whichButton){ 
  					
  					ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
  					// Maps the flat dialog position back to a school and class pair. For example,
  					// with school A holding two classes and school B one, the school list is
  					// [0,0,1] and the class list is [0,1,0], so position 2 selects school 1, class
  					// 0.
  					clientMgr.setnCurSchoolIndex( schoolIndexRsArray.get( nClassSingleChooseIndex));
  					clientMgr.setnCurClassIndex( classIndexRsArray.get( nClassSingleChooseIndex));
  					
  					requestData();
  				}
  			}).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
  				  
  				public void onClick(DialogInterface dialog, int whichButton){
  					nClassSingleChooseIndex = nOldClassSingleChooseIndex;
  				}
  			});
      		dialog.show();
      	}
	};
	
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		AchievementActivity.this.finish();
      	}
	};
	
	private View.OnClickListener mTrendBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		Intent intent = new Intent( AchievementActivity.this, TrendActivity.class);
    		AchievementActivity.this.startActivity( intent);
      	}
	};
	
	private View.OnClickListener mShareBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		// Sharing does nothing until an achievement with a vocabulary summary has loaded.
      		if( curAchievement != null){
      			VocabularySummary summary = curAchievement.getVocabularySummary();
          		if( summary != null){
          			String strEvaluate = "";
          			
          			// Builds the shared text from the same four summary strings shown on screen,
          			// with the evaluation appended only when there is one; otherwise strEvaluate
          			// stays empty.
          			String strSummary = String.format( "词汇总结:\r\n本学期总词汇:%s\r\n需要掌握词汇:%s\r\n已经掌握词汇:%s\r\n同学平均掌握词汇:%s\r\n\r\n", summary.getStrTermNum(), summary.getStrNeedLearnNum(), summary.getStrLearnedNum(), summary.getStrAverageLearnedNum());
          			if( curAchievement.getStrEvaluate() != null){
          				strEvaluate = String.format("总体评价:\r\n%s\r\n", curAchievement.getStrEvaluate());          					
          			}
          			UMSnsService.shareToSina( AchievementActivity.this, String.format( "%s%s", strSummary, strEvaluate), null);
          		}
      		}
      	}
	};
	
	private View.OnClickListener mAnalyseBtnListener = new View.OnClickListener() { 
      	public void onClick(View v) {
      		Intent intent = new Intent( AchievementActivity.this, AnalyzeActivity.class);
    		AchievementActivity.this.startActivity( intent);
      	}
	};
	
	/**
	 * Wires the buttons and the two tappable labels. The first updateUI sets the placeholders ("0"
	 * counts and the no-comment text) before any data exists, and requestData then starts the
	 * first fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievement);
		
		Button btn = (Button)findViewById( R.id.left_button);
		btn.setOnClickListener( mHomeBtnListener);
		
		btn = (Button)findViewById( R.id.right_subL_button);
		btn.setOnClickListener( mAnalyseBtnListener);
		
		btn = (Button)findViewById( R.id.right_subR_button);
		btn.setOnClickListener( mTrendBtnListener);
		
		btn = (Button)findViewById( R.id.share_button);
		btn.setOnClickListener( mShareBtnListener);
		
		iconImageView = (WebImageView)findViewById( R.id.user_icon_imageview);
		
		serialTextView = (TextView)findViewById( R.id.serial_textView);
		
		nameTextView = (TextView)findViewById( R.id.username_textView);
		nameTextView.setOnClickListener( mNameTextViewListener);
		
		classTextView = (TextView)findViewById( R.id.class_textview);
		classTextView.setOnClickListener( mClassTextViewListener);
		
		errorTextView = (TextView)findViewById( R.id.usual_error_textview);
		// Lets a long list of errors scroll inside its TextView instead of growing the layout.
		errorTextView.setMovementMethod( ScrollingMovementMethod.getInstance());
		
		totalTextView = (TextView)findViewById( R.id.total_vocabulary_textView);
		needTextView = (TextView)findViewById( R.id.need_learn_vocabulary_textView);
		learnedTextview = (TextView)findViewById( R.id.learned_vocabulary_textview);
		averageTextview = (TextView)findViewById( R.id.average_learned_vocabulary_textview);
		
		commentTextView = (TextView)findViewById( R.id.comment_textview);
		commentTextView.setMovementMethod( ScrollingMovementMethod.getInstance());
		
		updateUI();
		requestData();
	}
	
	/**
	 * The receiver is only registered between onStart and onStop, so replies that arrive while the
	 * screen is stopped are not handled here.
	 */
	public void onStart() {
		// 注册广播监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction( "com.evronex.paterfamilias.webError");
		filter.addAction( "com.evronex.paterfamilias.getStudentInfo");
		filter.addAction( "com.evronex.paterfamilias.getStudentAchievement");
			
		this.registerReceiver( this.myReceiver, filter);
		super.onStart();
	}
	public void onStop() {
		// 反注册广播监听器
		this.unregisterReceiver( this.myReceiver);
		super.onStop();
	}
	
	/**
	 * Clears each text field before filling it, so a child or class without data does not keep the
	 * previous child's values. Views that are still null are skipped.
	 */
	private void updateUI(){
		if( iconImageView != null && curStudent != null && curStudent.getStrImageUrl() != null){
			iconImageView.setImageUrl( curStudent.getStrImageUrl());
		}
		if( nameTextView != null){
			nameTextView.setText( "");
			if( curStudent != null && curStudent.getStrName() != null){
				nameTextView.setText( curStudent.getStrName());
			}					
		}	
		if( serialTextView != null){
			serialTextView.setText( "");
			if( curStudent != null && curStudent.getStrId() != null){
				serialTextView.setText( "(" + curStudent.getStrId() + ")");					
			}
		}		
		if( classTextView != null){
			classTextView.setText( "");
			if( curClassInfo != null && curClassInfo.getStrName() != null){
				classTextView.setText( curClassInfo.getStrName());
			}
		}
		// The error line changes only when a student is loaded. Non-null entries are each joined
		// with a leading space, so ["a", null, "b"] becomes " a b".
		if( errorTextView != null && curStudent != null){
			errorTextView.setText( "");
			List<String> proErrorArray = curStudent.getProErrorArray();
			if( proErrorArray != null){
				String strError = "";
				
				for( String tmp : proErrorArray){
					if( tmp != null){
						strError = strError + " " + tmp; 
					}
				}
				errorTextView.setText( strError);
			}
		}
		
		if( totalTextView != null){
			totalTextView.setText( "0");
		}
		if( needTextView != null){
			needTextView.setText( "0");
		}
		if( learnedTextview != null){
			learnedTextview.setText( "0");
		}
		if( averageTextview != null){
			averageTextview.setText( "0");
		}
		
		if( commentTextView != null){
			commentTextView.setText( getResources().getString( R.string.no_comment));
		}
		
		// The counts and comment are overwritten only when an achievement is loaded; otherwise the
		// placeholders set above remain.
		if( curAchievement != null){
			VocabularySummary summary = curAchievement.getVocabularySummary();
			if( summary != null){
				totalTextView.setText( summary.getStrTermNum());
				needTextView.setText( summary.getStrNeedLearnNum());
				learnedTextview.setText( summary.getStrLearnedNum());
				averageTextview.setText( summary.getStrAverageLearnedNum());					
			}
			if( commentTextView != null && curAchievement.getStrEvaluate() != null){
				// Without an evaluation the no-comment text stays.
				commentTextView.setText( curAchievement.getStrEvaluate());
			}
		}
	}
	
	/**
	 * Runs after a successful achievement reply. It drops the cached selection and rebuilds every
	 * chooser list from ClientMgr's data, then repaints. The chooser positions are not touched
	 * here.
	 */
	private void reloadData(){
		curStudent = null;
		curClassInfo = null;
		curAchievement = null;
		
		classNameArray = new ArrayList<String>();
		studentNameArray = new ArrayList<String>();
		classIndexRsArray = new ArrayList<Integer>();
		schoolIndexRsArray = new ArrayList<Integer>();
		ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
    	curStudent = clientMgr.getCurrentStudent();
    	if( curStudent != null){
    		// The class comes from ClientMgr's school and class indexes, and the achievement is
    		// then looked up on the student by that class's id.
    		curClassInfo = curStudent.getClassInfo( clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex());
			if( curClassInfo != null){
				curAchievement = curStudent.getAchievement( curClassInfo.getStrId());
			}
			
    		List<SchoolInfo> schoolArray = curStudent.getSchoolArray();
    		int nSchoolIndex = 0;
			for( SchoolInfo schoolInfo : schoolArray){
				String schoolName = schoolInfo.getStrName();
				List<ClassInfo> infoArray = schoolInfo.getClassArray();
				if( infoArray != null){
					int nClassIndex = 0;
					for( ClassInfo classInfo : infoArray){						
						// The label joins the school name and class name with no separator between
						// them.
						classNameArray.add( schoolName + classInfo.getStrName());
						classIndexRsArray.add( nClassIndex);
						schoolIndexRsArray.add( nSchoolIndex);
						nClassIndex++;
					}
				}
				// Incremented for every school, including one with no class list, so the recorded
				// school index always matches the school's position in schoolArray.
				nSchoolIndex++;
			}
    	}
    	
		// The child names are filled even when there is no current student, so the child chooser
		// still works.
		List<Student> studentArray = clientMgr.getStudentArray();
    	if( studentArray != null){
    		for( Student st : studentArray){
    			studentNameArray.add( st.getStrName());
    		}
    	}	
		
		updateUI();
	}
	
	/**
	 * Only sends a request and does not repaint. The result arrives later as a
	 * getStudentAchievement broadcast. Nothing is sent if there is no current student or the
	 * indexes resolve to no class.
	 */
	private void requestData(){
		if( Util.checkNetworkConnected( this)){
			
			ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext());
	      	
	      	curStudent = clientMgr.getCurrentStudent();
	      	if( curStudent != null){	      		
	      		curClassInfo = curStudent.getClassInfo( clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex());
				if( curClassInfo != null){
					clientMgr.getWbHttpClient().sendGetStudentAchievementRequest( clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId(), curStudent.getStrId(), curClassInfo.getStrId());
				}
	      	}
		}
		else{
			Toast.makeText( this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each broadcast may carry a "tips" message and a "result" flag; without extras the flag is
	 * false. A successful getStudentInfo refresh leads to a new achievement request, and a
	 * successful achievement reply leads to reloadData.
	 */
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
			
			// webError shows its message only when it is non-empty, while the other two actions
			// also show an empty one.
			if( strAction.compareTo( "com.evronex.paterfamilias.webError") == 0){
				if( strTips != null && strTips.length() > 0){
					Toast.makeText( AchievementActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
			}
			else if( strAction.compareTo( "com.evronex.paterfamilias.getStudentInfo") == 0){
				if( strTips != null){
					Toast.makeText( AchievementActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if( bResult == true){
					requestData();
				}				
			}
			else if( strAction.compareTo( "com.evronex.paterfamilias.getStudentAchievement") == 0){
				if( strTips != null){
					Toast.makeText( AchievementActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				if( bResult == true){
					reloadData();
				}				
			}	
		}
	};
}
