package com.evronex.paterfamilias;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evronex.ui.CommonActiviey;
import com.evronex.ui.CornerListView;

/**
 * 关于我们：软件名称、版本、版权，网站和联系邮箱
 */
public class AboutUsActivity extends CommonActiviey {

    /**
     * 返回按钮点击后关闭当前页面
     */
    private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us);

        // setContentView must run first, or findViewById finds none of the title bar's views.
        Button button = (Button) findViewById(R.id.left_button);
        button.setOnClickListener(mBackBtnListener);

        TextView titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(R.string.about_us);

        CornerListView topListView = (CornerListView) findViewById(R.id.about_us_top_listview);
        // Each string becomes one about_us_list_item row, with its text shown in label_textView,
        // in the array's order.
        topListView.setAdapter(new ArrayAdapter<String>(this, R.layout.about_us_list_item, R.id.label_textView,
                new String[] {getString(R.string.soft_name), getString(R.string.soft_version), getString(R.string.soft_copyright)}));

        CornerListView bottomListView = (CornerListView) findViewById(R.id.about_us_bottom_listview);
        bottomListView.setAdapter(new ArrayAdapter<String>(this, R.layout.about_us_list_item, R.id.label_textView,
                new String[] {getString(R.string.soft_web), getString(R.string.contact_mail)}));
    }
}
