/*
 * Main menu: a grid of seven entries built by loadNavInfo, each opening its screen with
 * startActivityForResult and the entry's grid position as the request code. onActivityResult
 * therefore depends on the order of entries in loadNavInfo, and a settings screen that returns
 * RESULT_OK sends the user back to login. A phone button opens a confirm dialog that calls the
 * number in the phone_tel string.
 */
package com.evronex.paterfamilias;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.evronex.ui.CommonActiviey;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends CommonActiviey {
	
	private static final int ID_CALL_DIALOG = 1;
	
	/**
	 * Filled by loadNavInfo, which onCreate runs before attaching the adapter; the adapter reads
	 * this list directly, so it must be set before the grid first asks for items.
	 */
	private List<NavInfo> mNavInfoArray = null;
	private GridView mNavGridView = null;
	private BaseAdapter navGridAdapter = new BaseAdapter() {
 		public final int getCount() {
 			return mNavInfoArray.size();
 		}

 		public final Object getItem(int position) {
 			return mNavInfoArray.get(position);
 		}

 		public final long getItemId(int position) {
 			return position;
 		}

 		// Recycled cells keep their size and only get new text and image. New cells are square, a
 		// third of the screen width less 30 pixels; for example, a 480 px wide screen gives (480 -
 		// 30) / 3 = 150 px.
 		public View getView(int position, View convertView, ViewGroup parent) {
 			NavInfoView nv = (NavInfoView)convertView;
 			if (nv == null) {
	 			DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int nWidth = metric.widthPixels;
				nv = new NavInfoView(NavigationActivity.this);
				nv.setLayoutParams(new AbsListView.LayoutParams((nWidth - 30) / 3, (nWidth - 30) / 3));
 			}
			NavInfo info = mNavInfoArray.get(position);
			nv.setTextResource(info.textId);
			nv.setImageResource(info.imageId);
			return nv;
 		}
 	};
 	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 			NavInfo info = mNavInfoArray.get(position);
 			// The position doubles as the request code, so the settings entry at index 6 comes
 			// back as request code 6.
 			startActivityForResult(info.dstIntent, position);
 		}
 	};
 	private View.OnClickListener mPhoneBtnListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			// Uses the activity's managed dialogs, so onCreateDialog builds the dialog on first
 			// use and the same instance is shown again later.
 			showDialog(ID_CALL_DIALOG);
 		}
 	};
    @Override
 	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.navigation);
       
       loadNavInfo();
       mNavGridView = (GridView)findViewById(R.id.navGridView);
       mNavGridView.setAdapter(navGridAdapter);
       mNavGridView.setOnItemClickListener(mItemClickListener);
       
       Button btn = (Button)findViewById(R.id.phone_button);
       btn.setOnClickListener(mPhoneBtnListener);
 	}
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case ID_CALL_DIALOG:
			dialog = createCallDialog();
			break;
		default:
			break;
		}
		return dialog;
 	}
 	Dialog createCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so Back does not close it; only confirm or cancel ends it. Confirm uses
		// ACTION_CALL, which places the call directly instead of opening the dialer, with the tel:
		// URI built from the phone_tel string.
		builder.setMessage(R.string.call_tips)
			   .setCancelable(false)
			   .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String strTelUrl = "tel:" + NavigationActivity.this.getResources().getText(R.string.phone_tel);
					Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse(strTelUrl));
					startActivity(dial);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();	
				}
			});
		return builder.create();
 	}
	/**
	 * Entries are added at positions 0 to 6 in this order: homework, achievement, honour, class
	 * rank, message center, account manager, setting. Inserting or moving an entry shifts the
	 * request codes that onActivityResult checks.
	 */
	private void loadNavInfo() {
		mNavInfoArray = new ArrayList<NavInfo>();
 		
 		NavInfo homeworkInfo = new NavInfo(R.drawable.homework, R.string.homework_info,
 									  new Intent(this, HomeworkActivity.class));
 		mNavInfoArray.add(homeworkInfo);
 		
 		NavInfo achievementInfo = new NavInfo(R.drawable.achievement, R.string.achievement,
 									  new Intent(this, AchievementActivity.class));
 		mNavInfoArray.add(achievementInfo);
 		
 		NavInfo honourInfo = new NavInfo(R.drawable.honour, R.string.honour,
 									  new Intent(this, HonourActivity.class));
 		mNavInfoArray.add(honourInfo);
 		
 		NavInfo classRankInfo = new NavInfo(R.drawable.class_rank, R.string.class_rank,
 									  new Intent(this, ClassRankActivity.class));
 		mNavInfoArray.add(classRankInfo);
 		
 		NavInfo messageCenterInfo = new NavInfo(R.drawable.message, R.string.message_center,
 									  new Intent(this, MessageCenterActivity.class));
 		mNavInfoArray.add(messageCenterInfo);
 		
 		NavInfo accountManagerInfo = new NavInfo(R.drawable.account, R.string.account_manager,
 									  new Intent(this, AccountManagerActivity.class));
 		mNavInfoArray.add(accountManagerInfo);
 		
 		NavInfo settingInfo = new NavInfo(R.drawable.setting, R.string.setting,
				  						  new Intent(this, SettingActivity.class));
 		mNavInfoArray.add(settingInfo);
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result is ignored.
		if (requestCode == 6 && resultCode == RESULT_OK) { //returned from SettingActivity: go back to login
			Intent navIntent = new Intent(this, LoginActivity.class);
			startActivity(navIntent);
			finish();
		}
	}
}
