/*
 * Shows a settings screen with two rounded lists: one holding a single logout row, and one with
 * feedback, about-us and more-apps rows. onCreate binds each list to an anonymous BaseAdapter that
 * inflates the same row layout and picks the label by position, and to an item-click listener that
 * switches on the same positions. Logging out clears the session data held in the shared
 * ClientMgr, sets RESULT_OK and closes the screen, so a caller that started it for a result can
 * react. The other rows open their own screens and leave this one open underneath; the left button
 * simply closes it.
 */
package com.evronex.paterfamilias;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;

/**
 * 设置界面，退出，反馈，关于
 */
public class SettingActivity extends CommonActiviey {

    /**
     * List holding only the logout row; it is paired with mSettingAdapter and
     * mSettingItemClickListener in onCreate.
     */
    private CornerListView mSettingListView = null;
    private CornerListView mAboutListView = null;

    /**
     * 首页按钮点击后关闭当前页面
     */
    private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 点击退出当前登录用户
     */
    private AdapterView.OnItemClickListener mSettingItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions here must line up with the rows mSettingAdapter builds; since its getCount
            // returns 1, only position 0 can arrive.
            switch (position) {
                case 0: {
                    // The manager is fetched through the application context, the same way
                    // TrendActivity and WriteMsgActivity fetch it, so the fields cleared below are
                    // the ones those screens read.
                    ClientMgr clientMgr = ClientMgr.sharedClientMgr(getApplicationContext());

                    // Drops the session: parent, auth token, student and teacher lists, and both
                    // message lists are set to null.
                    clientMgr.setParent(null);
                    clientMgr.setStrAuthToken(null);
                    clientMgr.setStudentArray(null);
                    clientMgr.setTeacherArray(null);
                    clientMgr.setParentMessageArray(null);
                    clientMgr.setTeacherMessageArray(null);

                    // The login account object itself is kept, but its name and password become
                    // empty strings rather than null.
                    clientMgr.getLoginAccount().setStrName("");
                    clientMgr.getLoginAccount().setStrPassword("");

                    // Only this row sets a result, so leaving through the home button gives the
                    // caller Android's default RESULT_CANCELED instead.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    };


    /**
     * 点击跳转至相应的页面，反馈，关于我们，其他应用
     */
    private AdapterView.OnItemClickListener mAboutItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Cases 0 to 2 must match the labels mAboutAdapter sets for the same positions; each
            // starts a new screen without finishing, so Back returns here.
            switch (position) {
                case 0: {
                    Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
                case 1: {
                    Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent(SettingActivity.this, MoreAppActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    /**
     * 退出
     */
    private BaseAdapter mSettingAdapter = new BaseAdapter() {
        // Looked up on the first getView call, once the activity is attached to its context,
        // rather than in the field initializer that runs while the activity is being constructed.
        private LayoutInflater mInflater = null;

        @Override
        public int getCount() {
            return 1;
        }

        public Object getItem(int position) {
            // Returns null because clicks are dispatched purely by position, never by item.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (mInflater == null) {
                mInflater = (LayoutInflater) SettingActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // A recycled row is reused as is; the switch below resets its label, so a reused row
            // shows the text for its new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_list_item,
                                                null);
            }

            TextView labelTextview = (TextView) convertView
                    .findViewById(R.id.label_textView);

            switch (position) {
                case 0:
                    labelTextview.setText(R.string.logout);
                    break;
            }

            return convertView;
        }
    };

    /**
     * 反馈、关于、其他应用
     */
    private BaseAdapter mAboutAdapter = new BaseAdapter() {
        private LayoutInflater mInflater = null;

        @Override
        public int getCount() {
            // Three rows: feedback, about us and more apps, in the order mAboutItemClickListener
            // expects.
            return 3;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (mInflater == null) {
                mInflater = (LayoutInflater) SettingActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_list_item,
                                                null);
            }

            TextView labelTextview = (TextView) convertView
                    .findViewById(R.id.label_textView);

            // Any position outside 0 to 2 keeps whatever text the reused view already had.
            switch (position) {
                case 0:
                    labelTextview.setText(R.string.feedback);
                    break;
                case 1:
                    labelTextview.setText(R.string.about_us);
                    break;
                case 2:
                    labelTextview.setText(R.string.more_app);
                    break;
            }

            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        // The left button only closes this screen; the logout path is the only one that sets a
        // result.
        Button button = (Button) findViewById(R.id.left_button);
        button.setOnClickListener(mHomeBtnListener);

        mSettingListView = (CornerListView) findViewById(R.id.setting_listview);
        mSettingListView.setAdapter(mSettingAdapter);
        mSettingListView.setOnItemClickListener(mSettingItemClickListener);

        mAboutListView = (CornerListView) findViewById(R.id.about_listview);
        mAboutListView.setAdapter(mAboutAdapter);
        mAboutListView.setOnItemClickListener(mAboutItemClickListener);
    }
}
