/*
 * Shows a parent the latest homework summary for the currently chosen child and class, and lets
 * them switch child or class, play an audio recording, or open the history and content screens.
 * The selection lives in the shared ClientMgr. requestData sends homework and achievement
 * requests, and the results come back as broadcasts that myReceiver handles while the activity is
 * started. On a successful result, reloadData rebuilds the local copies and picker lists from
 * ClientMgr, and updateUI then paints them. The name and class pickers do nothing until the first
 * reloadData has filled their lists.
 */
package com.evronex.paterfamilias;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.EnglishAchievement;
import com.evronex.paterfamilias.core.Homework;
import com.evronex.paterfamilias.core.SchoolInfo;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkActivity extends CommonActiviey {

	private Button playBtn = null;
	private TextView nameTextView = null;
	private TextView serialTextView = null;
	private TextView classTextView = null;
	private TextView dateTextview = null;
	private TextView weekTextview = null;
	private TextView progressTextview = null;
	private TextView homeworkLeftTextview = null;
	private WebImageView iconImageView = null;
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * Cached from ClientMgr by reloadData and requestData, and null until a student, class,
	 * homework or achievement is found; updateUI shows blank or zero text for each null.
	 */
	private Student curStudent = null;
	private ClassInfo curClassInfo = null;
	private Homework curHomework = null;
	private EnglishAchievement curAchievement = null;
	private List<String> studentNameArray = null;
	private List<String> classNameArray = null;
	/**
	 * Parallel to classNameArray: entry i holds the class index within its school and the school
	 * index for picker row i, so a flat picker position maps back to the two indices ClientMgr
	 * uses.
	 */
	private List<Integer> classIndexRsArray = null;
	private List<Integer> schoolIndexRsArray = null;
	/**
	 * Picker selections. The old copies let the cancel button undo taps made inside the dialog,
	 * because the single-choice listener writes the live index on every tap.
	 */
	private int nStudentSingleChooseIndex = 0;
	private int nOldStudentSingleChooseIndex = 0;
	private int nClassSingleChooseIndex = 0;
	private int nOldClassSingleChooseIndex = 0;
	
	/**
	 * Non-null only while the spinner is shown; onLoad and dismissLoad rely on this so that
	 * dialogs never stack.
	 */
	private ProgressDialog loadingDialog = null;
	
	/** 首页*/
	private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HomeworkActivity.this.finish();
		}
	};
	
	/** 历史记录*/
	private View.OnClickListener mHistoryBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( HomeworkActivity.this, HomeworkHistoryActivity.class);
			HomeworkActivity.this.startActivity(intent);
		}
	};
	
	/** 当前作业*/
	private View.OnClickListener mHomeworkContentBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( HomeworkActivity.this, HomeworkContentActivity.class);
			intent.putExtra("Catalog", "Homework");
			HomeworkActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * 切换孩子
	 */
	private View.OnClickListener mNameTextViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 首次应答前还没有孩子列表
			if ( studentNameArray == null ) {
				return;
			}
			nOldStudentSingleChooseIndex = nStudentSingleChooseIndex;	
			
			AlertDialog.Builder dialog = new AlertDialog.Builder( HomeworkActivity.this )
			.setTitle( R.string.choose_student )
			.setSingleChoiceItems(studentNameArray.toArray(new String[0]), nStudentSingleChooseIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if( whichButton >= 0 ) {
							nStudentSingleChooseIndex = whichButton;
						}
					}
				})
			.setPositiveButton( R.string.confirm , 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {	
						// Choosing a child resets the selection to its first school and first
						// class, since the previous child's indices may not exist for the new
						// child; the class picker row is reset to match.
						nClassSingleChooseIndex = 0;
						ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext() );
						clientMgr.setnCurStudentIndex(nStudentSingleChooseIndex);
						clientMgr.setnCurSchoolIndex(0);
						clientMgr.setnCurClassIndex(0);
						requestData();
					}
				}
			)
			.setNegativeButton( R.string.cancel ,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						nStudentSingleChooseIndex = nOldStudentSingleChooseIndex;
					}
				}
			);

			dialog.show();
		}
	};
	
	/**
	 * 切换班级
	 */
	private View.OnClickListener mClassTextViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 首次应答前还没有班级列表
			if ( classNameArray == null ) {
				return;
			}
			nOldClassSingleChooseIndex = nClassSingleChooseIndex;	
			
			AlertDialog.Builder dialog = new AlertDialog.Builder( HomeworkActivity.this )
			.setTitle( R.string.choose_class )
			.setSingleChoiceItems(classNameArray.toArray(new String[0]), nClassSingleChooseIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if( whichButton >= 0 ) {
							nClassSingleChooseIndex = whichButton;
						}
					}
				})
			.setPositiveButton( R.string.confirm , 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {	
						ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext() );
						// Maps the flat row back through the parallel lists. Example: school 0 has
						// two classes and school 1 has one, so the rows are 0,1,2, the class
						// indices 0,1,0 and the school indices 0,0,1; picking row 2 selects school
						// 1, class 0.
						clientMgr.setnCurSchoolIndex(schoolIndexRsArray.get(nClassSingleChooseIndex));
						clientMgr.setnCurClassIndex(classIndexRsArray.get(nClassSingleChooseIndex));
						requestData();
					}
				}
			)
			.setNegativeButton( R.string.cancel ,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						nClassSingleChooseIndex = nOldClassSingleChooseIndex;
					}
				}
			);

			dialog.show();
		}
	};
	
	/**
	 * 播放音频
	 */
	private View.OnClickListener mPlayBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An existing player toggles between pause and resume, and the button image follows
			// the state.
			if ( mediaPlayer != null ) {					
				if ( mediaPlayer.isPlaying() ) {
					mediaPlayer.pause();
					playBtn.setBackgroundResource(R.drawable.audio_play);
				}
				else {
					mediaPlayer.start();
					playBtn.setBackgroundResource(R.drawable.audio_stop);
				}
			}
			else if (curAchievement != null) {		
				// The first press builds a player from the achievement's best audio URL; with no
				// achievement loaded, the press does nothing.
				Uri uri = Uri.parse(curAchievement.getStrBestProAudioUrl());
				if ( uri != null ) {
					try {
						mediaPlayer = MediaPlayer.create( HomeworkActivity.this, uri );
						if ( mediaPlayer != null ) {
							// Resets the button image when playback ends, so the next press starts
							// the finished player again through the branch above.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {	
									playBtn.setBackgroundResource(R.drawable.audio_play);
								}
							});
							
							// MediaPlayer.create has already prepared the player, so playback
							// starts at once.
							mediaPlayer.start();
							playBtn.setBackgroundResource(R.drawable.audio_stop);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						// If create returns null, mediaPlayer stays null and a later press tries
						// to build the player again.
						Toast.makeText( HomeworkActivity.this, R.string.audio_error, Toast.LENGTH_SHORT).show();
					}	
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework);	
		
		Button leftButton = (Button)findViewById( R.id.left_button );
		leftButton.setOnClickListener( mHomeBtnListener );
		
		Button historyButton = (Button)findViewById( R.id.right_subL_button );
		historyButton.setOnClickListener( mHistoryBtnListener );
		
		Button homeworkButton = (Button)findViewById( R.id.right_subR_button );
		homeworkButton.setOnClickListener( mHomeworkContentBtnListener );
		
		iconImageView = (WebImageView)findViewById( R.id.user_icon_imageview );
		
		serialTextView = (TextView)findViewById( R.id.serial_textView);
		
		nameTextView = (TextView)findViewById( R.id.username_textView);
		nameTextView.setOnClickListener( mNameTextViewListener );
		
		classTextView = (TextView)findViewById( R.id.class_textview );
		classTextView.setOnClickListener( mClassTextViewListener );
		
		playBtn = (Button)findViewById( R.id.play_button);
		playBtn.setOnClickListener( mPlayBtnListener );
		
		homeworkLeftTextview = (TextView)findViewById( R.id.homework_left_textview );
		dateTextview = (TextView)findViewById( R.id.date_textview);
		weekTextview = (TextView)findViewById( R.id.week_textview);
		progressTextview = (TextView)findViewById( R.id.progress_textview);

		// Paints the defaults before any data arrives, then asks the server; the pickers stay
		// inert until a response triggers reloadData.
		updateUI();
		requestData();
	}
	
	@Override
	public void onStart() {		
    	// Register for broadcast intents 
        IntentFilter filter;

        // Only these four actions are handled. The receiver is registered here and removed in
        // onStop, so results that arrive while the activity is stopped are not seen.
        filter = new IntentFilter();
		filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.getStudentInfo");
		filter.addAction("com.evronex.paterfamilias.getHomework");
		filter.addAction("com.evronex.paterfamilias.getStudentAchievement");
        registerReceiver(myReceiver, filter);		
        
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Releasing here means a return to the screen builds a fresh player on the next play
		// press.
		if ( mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
        unregisterReceiver(myReceiver);		
		super.onStop();
	}
	
	/**
	 * Shows a non-cancelable spinner at most once; a second call while it is up does nothing.
	 */
	private void onLoad() {
		if ( loadingDialog == null ) {
			loadingDialog = new ProgressDialog( this );
			loadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage( getResources().getString( R.string.refreshing ) );
			
			loadingDialog.show();
		}
	}
	
	/**
	 * Cancels and forgets the spinner so that the next onLoad can create a new one.
	 */
	private void dismissLoad() {
		if ( loadingDialog != null ) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
	
	private void updateUI() {
		if ( nameTextView != null) {
			nameTextView.setText("");
			if ( curStudent != null && curStudent.getStrName() != null) {
				nameTextView.setText( curStudent.getStrName() );
			}
		}
		
		if ( serialTextView != null ) {
			serialTextView.setText("");
			if ( curStudent != null && curStudent.getStrId() != null ) {
				serialTextView.setText("(" + curStudent.getStrId() + ")");
			}
		}
		
		if ( iconImageView != null && curStudent != null && curStudent.getStrImageUrl() != null ) {
			iconImageView.setImageUrl(curStudent.getStrImageUrl());
		}
		
		if ( classTextView != null ) {
			classTextView.setText("");
			if ( curClassInfo != null && curClassInfo.getStrName() != null ) {
				classTextView.setText( curClassInfo.getStrName() );
			}
		}
		
		if ( homeworkLeftTextview != null ) {
			// The count defaults to zero; once homework is loaded it becomes the number of
			// homework items, inserted into the format string.
			homeworkLeftTextview.setText( String.format(getResources().getString( R.string.homework_left_textview ), 0) );
			if ( curHomework != null ) {
				homeworkLeftTextview.setText(String.format(getResources().getString( R.string.homework_left_textview ), curHomework.getHomeworkInfoArray().size()) );
			}
		}
		
		if ( dateTextview != null ) {
			try {
				// Shows today's date unless the homework has a finish time. That time is parsed as
				// yyyy-MM-dd and reformatted with Chinese year, month and day markers; if parsing
				// fails, today's date stays.
				dateTextview.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
				if ( curHomework != null ) {
					String finishTime = curHomework.getStrFinishTime();
					if ( finishTime != null && finishTime.length() > 0 ) {
						dateTextview.setText( new SimpleDateFormat("yyyy年MM月dd日").format(new SimpleDateFormat("yyyy-MM-dd").parse(finishTime)) );
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if ( weekTextview != null ) {
			try {
				// Same fallback as the date: today's weekday from Util.getDayweek, replaced by the
				// finish date's weekday when that date parses.
				weekTextview.setText( "(" + Util.getDayweek(new Date()) + ")");
				if ( curHomework != null ) {
					String finishTime = curHomework.getStrFinishTime();
					if ( finishTime != null && finishTime.length() > 0 ) {
						weekTextview.setText( "(" + Util.getDayweek(new SimpleDateFormat("yyyy-MM-dd").parse(finishTime)) + ")");
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		
		if ( progressTextview != null ) {
			progressTextview.setText( "0/0" );
			if ( curHomework != null ) {
				// Shows the finished count over the total items, so 3 finished of 5 items gives
				// "3/5"; with no homework it stays "0/0".
				progressTextview.setText( curHomework.getStrFinishNum() + "/" + curHomework.getHomeworkInfoArray().size() );
			}
		}
	}
	
	private void reloadData() {
		curStudent = null;
		curClassInfo = null;
		curHomework = null;
		curAchievement = null;
		// Fresh lists are built on every call, so picker rows never pile up across reloads.
		classNameArray = new ArrayList<String>();
		studentNameArray = new ArrayList<String>();
		classIndexRsArray = new ArrayList<Integer>();
		schoolIndexRsArray = new ArrayList<Integer>();
		
		ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext() );
		curStudent = clientMgr.getCurrentStudent();
		if ( curStudent != null ) {
			// Reads whatever ClientMgr already holds for the selected school and class; no request
			// is sent here.
			curClassInfo = curStudent.getClassInfo( clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex() );
			if ( curClassInfo != null ) {
				curHomework = curStudent.getLatestHomework( curClassInfo.getStrId() );
				curAchievement = curStudent.getAchievement( curClassInfo.getStrId() );	
			}
			
			List<SchoolInfo> schoolArray = curStudent.getSchoolArray();
			int nSchoolIndex = 0;
			for(SchoolInfo schoolInfo:schoolArray ) {
				String schoolName = schoolInfo.getStrName();
				List<ClassInfo> infoArray = schoolInfo.getClassArray();
				if ( infoArray != null ) {
					int nClassIndex = 0;
					for(ClassInfo classInfo:infoArray) {
						// Each row label is the school name followed directly by the class name. A
						// school with a null class list adds no rows but still advances the school
						// index, so later schools keep their true index.
						classNameArray.add( schoolName + classInfo.getStrName() );
						classIndexRsArray.add(nClassIndex);
						schoolIndexRsArray.add(nSchoolIndex);
						nClassIndex++;
					}
				}
				nSchoolIndex++;
			}
		}
		
		List<Student> studentArray = clientMgr.getStudentArray();
		if ( studentArray != null ) {
			for(Student st:studentArray) {
				studentNameArray.add( st.getStrName() );
			}
		}

		updateUI();
	}
	
	private void requestData() {
		// Without a network connection, only a toast is shown and the current data stays.
		if (Util.checkNetworkConnected(this)) {
			ClientMgr clientMgr = ClientMgr.sharedClientMgr( getApplicationContext() );
			curStudent = clientMgr.getCurrentStudent();
			if ( curStudent != null ) {
				curClassInfo = curStudent.getClassInfo( clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex() );
				if ( curClassInfo != null ) {	
					String token = clientMgr.getStrAuthToken();
					String parentId = clientMgr.getParent().getStrId();
					String studentId = curStudent.getStrId();
					String classId = curClassInfo.getStrId();

					// The last child's or class's homework and achievement may still be held
					// here, so both are cleared and each refresh fetches them again.
					curHomework = null;
					curAchievement = null;
					if ( curHomework == null ) {
						clientMgr.getWbHttpClient().sendGetHomeworkRequest(token, parentId,
								studentId, classId);	
					}

					if (curAchievement == null) {
						clientMgr.getWbHttpClient().sendGetStudentAchievementRequest(token, parentId,
								studentId, classId);	
					}
					
					// The spinner appears only when both requests were sent; with no current
					// student or class, nothing is requested and no spinner appears.
					onLoad();
				}
			}
		} else {
			Toast.makeText( this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
	}
	
    // 接收网络请求结果的广播
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Each action carries optional "tips" text and a "result" flag in its extras; with no
			// extras, the tip is null and the result is false.
			String strAction = intent.getAction();
			String strTips = null;
			boolean bResult = false;
			Bundle extBundle = intent.getExtras();
			if ( extBundle != null ) {
				strTips = extBundle.getString("tips");
				bResult = extBundle.getBoolean("result");
			}

			if ( strAction.compareTo("com.evronex.paterfamilias.webError") == 0 ) {
				if ( strTips != null && strTips.length() > 0) {
					Toast.makeText(HomeworkActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}	
			}
			else if ( strAction.compareTo("com.evronex.paterfamilias.getStudentInfo") == 0 ) {		
				// A successful student-info result means a current student and class may now
				// exist, so the homework and achievement requests are sent again.
				if ( strTips != null ) {
					Toast.makeText(HomeworkActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}
				
				if ( bResult) {
					requestData();
				}

			}
			else if ( strAction.compareTo("com.evronex.paterfamilias.getHomework") == 0 ) {	
				if ( strTips != null ) {
					Toast.makeText(HomeworkActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}

				if ( bResult ) {					
					// A success here only refreshes from ClientMgr's cache, so each of the two
					// responses repaints with whatever has arrived so far.
					reloadData();			
				}
			} 
			else if ( strAction.compareTo("com.evronex.paterfamilias.getStudentAchievement") == 0 ) {	
				if ( strTips != null ) {
					Toast.makeText(HomeworkActivity.this, strTips, Toast.LENGTH_SHORT).show();
				}					
				
				if ( bResult ) {					
					reloadData();				
				}
			}
			
			// Runs for every handled action, error broadcasts included, so the spinner closes on
			// the first broadcast received.
			dismissLoad();
		}
	};
}
