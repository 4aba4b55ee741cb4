/*
 * Shows a titled screen whose left button closes it, and hands the screen's root container to
 * AppRecommendation.fillContainer to fill with recommended apps.
 */
package com.evronex.paterfamilias;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evronex.ads.AppRecommendation;
import com.evronex.ui.CommonActiviey;

/**
 * 其他应用：由应用推荐服务填充推荐列表
 */
public class MoreAppActivity extends CommonActiviey {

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

        setContentView(R.layout.more_app_container);

        Button button = (Button) findViewById(R.id.left_button);
        button.setOnClickListener(mBackBtnListener);

        TextView titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(R.string.more_app);

        // This relies on setContentView having run, so that root_container exists.
        AppRecommendation.fillContainer((ViewGroup) findViewById(R.id.root_container));
    }
}
