/*
 * Shows the class ranking for the current student's current class and lets the user play each
 * classmate's audio. onCreate binds the adapter and asks the server for the ranking through the
 * shared client manager's HTTP client, showing a blocking spinner meanwhile. The reply arrives as
 * a broadcast: on success the activity reloads the ranking from the client manager's stored data,
 * and the spinner is closed in every case. Each row's play button carries its audio URL in its
 * tag. The click listener, the completion callback and onStop share one MediaPlayer and the button
 * that started it.
 */
package com.evronex.paterfamilias;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClassRank;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;

import java.util.List;

public class ClassRankActivity extends CommonActiviey {

	private ListView  			itemList = null;
	/**
	 * Ranking rows read by the adapter; this stays null until reloadData finds the class, so
	 * getCount returns 0 before that.
	 */
	private List<ClassRank> classRankItemArray=null;
	
	private Button	backBtn			=null;
	/**
	 * Button whose audio is current. Comparing it with the clicked view tells a pause/resume tap
	 * apart from a tap on another row.
	 */
	private Button  playBtn			=null;
	/**
	 * At most one player exists at a time: tapping a new row releases the old player before the
	 * next one is created.
	 */
	private MediaPlayer mediaPlayer	=null;
	/**
	 * Non-null only while a request is pending. onLoad creates it only when it is null, so
	 * repeated calls still show a single dialog.
	 */
	private ProgressDialog loadingDialog= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.classrank);

		backBtn =(Button)findViewById(R.id.left_button);
		backBtn.setOnClickListener(mBackBtnListener);
		
		itemList = (ListView)findViewById(R.id.homework_content_listView);
		itemList.setAdapter(myAdapter);
        
        // The empty list is refreshed first. requestData then sends the request and shows the
        // spinner, but only when the network is up and both the student and the class are found.
        updateUI();
        requestData();	//!< 读取数据
        
		// The receiver is registered from onCreate to onDestroy, so a reply arriving while
		// stopped still fills the list and closes the loading dialog.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.evronex.paterfamilias.webError");
		filter.addAction("com.evronex.paterfamilias.getClassRank");
		registerReceiver(myReceiver, filter);
    }
	
	@Override
	public void onStop() {
		
		// Leaving the screen releases the player and resets the current button's icon, so playback
		// stops and the next tap starts from scratch.
		if(mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer = null;
			playBtn.setBackgroundResource(R.drawable.audio_play);
			playBtn = null;
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	//!< 按钮单击：返回来
	private View.OnClickListener mBackBtnListener = new View.OnClickListener(){		
		public void onClick(View v) {
			finish();
		}		
	}; 
	
	//!< 按钮单击：播放
	private View.OnClickListener mPlayBtnListener = new View.OnClickListener(){		
		public void onClick(View v) {
			
			// Locks the activity because the completion callback changes playBtn under the same
			// lock.
			synchronized(ClassRankActivity.this) {
				// Same button as the current one: toggle between pause and resume, and swap its
				// icon between play and stop to match.
				if(playBtn == v) {	//!< 播放和暂停
					if(mediaPlayer!=null) {
						if(mediaPlayer.isPlaying())
						{ mediaPlayer.pause();
						  playBtn.setBackgroundResource(R.drawable.audio_play);
						}
						else
						{ mediaPlayer.start();
						  playBtn.setBackgroundResource(R.drawable.audio_stop);
						}
					}
				} else {	//!< 新点击播放
					if(mediaPlayer!=null) {
						// Another row was tapped: stop and release the old player and restore its
						// button's icon before playBtn switches to the new button.
						mediaPlayer.stop();
						mediaPlayer.release();
						playBtn.setBackgroundResource(R.drawable.audio_play);
					}
				
					playBtn = (Button)v;
					// getView stored the row's audio URL in this tag.
					String strAudioUrl = (String)(playBtn.getTag());
					
					Uri uri = Uri.parse(strAudioUrl);
				    //!<添加uri获取音频文件 
					if(uri != null) {		
					    try { 
					    	// MediaPlayer.create returns null when the source cannot be opened;
					    	// that case is reported with the audio_error toast below.
					    	mediaPlayer = MediaPlayer.create(ClassRankActivity.this, uri);
					        if(mediaPlayer!=null) {    
					        	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						            public void onCompletion(MediaPlayer arg0) {
						                synchronized(ClassRankActivity.this) {
						                	// When playback reaches its end, the play icon comes
						                	// back. The player is kept, so the next tap on this
						                	// button goes through the toggle branch and calls
						                	// start, which replays from the beginning.
						                	playBtn.setBackgroundResource(R.drawable.audio_play);
						                }
						            }
					            });

					        	 // MediaPlayer.create has already prepared the player, so playback starts
					        	 // at once.
					        	 mediaPlayer.start();
					        	 playBtn.setBackgroundResource(R.drawable.audio_stop);
					            
					        } else {//!<显示获取异常
					        	 Toast.makeText(ClassRankActivity.this, R.string.audio_error, Toast.LENGTH_SHORT).show();
					        }
					    } catch (IllegalStateException e) {    
					    	e.printStackTrace();    
					    	Toast.makeText(ClassRankActivity.this, R.string.audio_error, Toast.LENGTH_SHORT).show();
					    }
					}	//!< end of audio play
					
				} //!< end of play selected
			}//!< end of synchronized
		}		
	}; 
	
	
	 
	/**
	 * Adapter over classRankItemArray; the item and the id are both just the position.
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {
		
		private LayoutInflater mInflater=null;
		
		@Override
		public int getCount() {
			int nCount = 0;
			if(classRankItemArray!=null) {
				nCount = classRankItemArray.size();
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
				mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if(convertView==null) {
				convertView = mInflater.inflate(R.layout.classrank_list_item, null);
			}
			TextView classmateTextView = (TextView)convertView.findViewById(R.id.classmate_textview);
			TextView classRankTextView = (TextView)convertView.findViewById(R.id.classrank_textview);
			TextView averageScoreTextView = (TextView)convertView.findViewById(R.id.average_score_textview);
            
			Button btn = (Button)convertView.findViewById(R.id.play_button);
            // The listener is set, and the tag reset, on every getView call because a recycled row
            // still carries the previous row's URL.
            btn.setOnClickListener(mPlayBtnListener);
			
			
			//!< 获取数据，并填充界面
			ClassRank item = classRankItemArray.get(position);
			
			String strName = item.getStrStuName();
			classmateTextView.setText("");
			if(strName!=null) {
				classmateTextView.setText(strName);
			}
			
			String strRank = item.getStrRank();
			if(strRank!=null) {
				classRankTextView.setText(String.format(getResources().getString(R.string.rank_format),strRank));
			} else {
				// A null rank shows "--" instead of a formatted rank.
				classRankTextView.setText("--");	//!< 暂未统计
			}
			
			String strScore = item.getStrScore();
			averageScoreTextView.setText("");
			if(strScore!=null) {
				averageScoreTextView.setText(strScore + getResources().getString(R.string.unit_score));
			}

			//!< button的tag用来存放url
            btn.setTag(item.getStrAudioUrl());
			
			return convertView;
		}

	};
	
	
	//!< 用户自定义广播处理函数
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	String strTips = null;
        	// Defaults used when the broadcast carries no extras: no tip, and a failed result.
        	boolean bResult =false;
        	
            String strAction  = intent.getAction();
            Bundle extBundle = intent.getExtras();
            if(extBundle!=null) {
            	strTips = extBundle.getString("tips");
            	bResult = extBundle.getBoolean("result");
            }           

            // A web error only shows a non-empty tip. The ranking reply shows any tip and reloads
            // stored data when its result is true.
            if(strAction.compareTo("com.evronex.paterfamilias.webError")==0) {
            	if(strTips!=null && strTips.length()>0) {
            		Toast.makeText(ClassRankActivity.this, strTips, Toast.LENGTH_SHORT).show();
            	}
            }
            else if(strAction.compareTo("com.evronex.paterfamilias.getClassRank")==0) {
            	if(strTips!=null) {
            		Toast.makeText(ClassRankActivity.this, strTips, Toast.LENGTH_SHORT).show();
            	}
            	
            	if(bResult) {	//!< 成功则刷新数据
            		reloadData();
            	}
            }
            // Runs for both actions, so a web error also ends the waiting state.
            dismissLoad();		
        }
    };
    
    //!< web访问中的标识符
    private void onLoad(){
    	if(loadingDialog==null) {
    		loadingDialog = new ProgressDialog(this);
    		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		loadingDialog.setIndeterminate(false);
    		// Not cancelable, so only dismissLoad closes it, once one of the awaited broadcasts
    		// arrives.
    		loadingDialog.setCancelable(false);
    		loadingDialog.setMessage(getResources().getString(R.string.refreshing));
    		loadingDialog.show();
    	}
    }
    private void dismissLoad(){

    	if(loadingDialog!=null) {
    		loadingDialog.cancel();
    		loadingDialog = null;
    	}
	    		
    }
    
    void updateUI() {

		if(myAdapter!=null) {
			myAdapter.notifyDataSetChanged();
		}
	}
    
    //!< 获取客户端保存的数据
    void reloadData() {
    	ClientMgr clientMgr = ClientMgr.sharedClientMgr(this.getApplicationContext());
		Student aStudent = clientMgr.getCurrentStudent();
		if(aStudent!=null) {
			ClassInfo aClassInfo = aStudent.getClassInfo(clientMgr.getnCurSchoolIndex(), clientMgr.getnCurClassIndex());
			if(aClassInfo!=null) {
				// Reads the ranking the client manager holds for this class id; it is called after
				// a successful getClassRank broadcast.
				classRankItemArray = aStudent.getClassRankArray(aClassInfo.getStrId());
			}
		}
		
		updateUI();
    }
    
    
    //!< 向服务端请求数据
    void requestData() {
    	// Without a network only a toast is shown and no spinner appears, so nothing waits for a
    	// broadcast.
    	if(Util.checkNetworkConnected(this)==true) {
			ClientMgr aClientMgr = ClientMgr.sharedClientMgr(this.getApplicationContext());
			
			//!< 获取学生信息
			Student aStudent = aClientMgr.getCurrentStudent();
			if(aStudent!=null) {
				ClassInfo aClassInfo = aStudent.getClassInfo(aClientMgr.getnCurSchoolIndex(), aClientMgr.getnCurClassIndex());
				if(aClassInfo!=null) {
					// Sends the auth token, parent id, student id and class id. The receiver
					// registered in onCreate listens for the getClassRank and webError broadcasts
					// that end the wait.
					aClientMgr.getWbHttpClient().sendGetClassRankRequest(aClientMgr.getStrAuthToken(), aClientMgr.getParent().getStrId(), aStudent.getStrId(), aClassInfo.getStrId());
					onLoad();	//!< 进入web访问模式
				}
			}
		} else {
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
    }

}
