/*
 * Shows an English-trend chart for the student and class currently selected in the shared
 * ClientMgr. onCreate binds the views and calls reloadData. reloadData picks the class by the
 * manager's current school and class indices and takes that class's achievement. updateUI then
 * shows a bundled trend picture and, when an achievement was found, asks the WebImageView to load
 * its analysis image URL. The home button opens the achievement report and closes this screen.
 */
package com.evronex.paterfamilias;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evronex.paterfamilias.core.ClassInfo;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.EnglishAchievement;
import com.evronex.paterfamilias.core.Student;
import com.evronex.ui.CommonActiviey;
import com.evronex.ui.WebImageView;

/**
 *  点击英语趋势跳转的页面，UI显示方面
 */
public class TrendActivity extends CommonActiviey {

    private WebImageView trendImageView = null;
    /**
     * Stays null when there is no current student, no class at the saved indices, or no
     * achievement for that class id; in those cases only the bundled picture is shown.
     */
    private EnglishAchievement curAchievement = null;

    // 首页，点击后跳转到报告页面
    private View.OnClickListener mHomeBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The report screen is opened explicitly before finishing, so Back from the report
            // does not land here again.
            Intent intent = new Intent(TrendActivity.this,
                                       AchievementActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.achievement_trend);

        Button button = (Button) findViewById(R.id.left_button);
        button.setOnClickListener(mHomeBtnListener);

        trendImageView = (WebImageView) findViewById(R.id.trend_imageView);

        reloadData();
    }

    /**
     * 更新UI
     */
    void updateUI() {
        if (trendImageView != null) {
            // The bundled picture goes in first, so something is visible even when there is no
            // achievement or the download fails.
            trendImageView.setImageResource(R.drawable.trend);
            if (curAchievement != null) {
                // The image is downloaded on its own thread and replaces the bundled one when it
                // returns.
                trendImageView.setImageUrl(curAchievement.getStrAnalyzeImageUrl());
            }
        }
    }

    /**
     * 加载数据
     */
    private void reloadData() {
        ClientMgr clientMgr = ClientMgr
                .sharedClientMgr(getApplicationContext());

        Student curStudent = clientMgr.getCurrentStudent();
        if (curStudent != null) {
            ClassInfo curClassInfo = curStudent.getClassInfo(clientMgr
                    .getnCurSchoolIndex(), clientMgr.getnCurClassIndex());
            if (curClassInfo != null) {
                curAchievement = curStudent.getAchievement(curClassInfo
                        .getStrId());
            }
        }

        // Called even when every lookup failed, so the bundled picture is still set.
        updateUI();
    }

}
