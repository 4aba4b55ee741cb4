/*
 * Tests the achievement report after login: choosing a class and a child, the figures and comment
 * the server sends, the shared text, and the analysis and trend screens the report opens. Each
 * choice is made in the screen's single-choice dialogs with choose. After each choice the test
 * waits until the report's fields show the new figures.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.api.sns.UMSnsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The achievement report, its share, per-practice analysis and trend picture. */
public class AchievementTest extends AppTestCase {
	private static AchievementActivity openFirstClassReport() {
		loginAsParent();
		AchievementActivity report = start(AchievementActivity.class);
		// The class text stays empty until the first report arrives, so a non-empty value marks
		// the screen as ready.
		waitUntil("report", () -> !text(report, R.id.class_textview).isEmpty());
		click(report, R.id.class_textview);
		choose("实验小学三年级一班");
		// A total of 600 marks the first class's report as loaded.
		waitUntil("first class report", () -> text(report, R.id.total_vocabulary_textView).equals("600"));
		return report;
	}

	@Test
	public void reportShowsSummaryCommentAndErrorsAndShares() {
		AchievementActivity report = openFirstClassReport();
		assertEquals("450", text(report, R.id.need_learn_vocabulary_textView));
		assertEquals("320", text(report, R.id.learned_vocabulary_textview));
		assertEquals("300", text(report, R.id.average_learned_vocabulary_textview));
		assertEquals("本学期词汇掌握较好，发音需注意th。", text(report, R.id.comment_textview));
		// Each frequent error is shown with a space in front of it.
		assertEquals(" think three very", text(report, R.id.usual_error_textview));

		click(report, R.id.share_button);
		// The shared text is read back from UMSnsService, which the share button sends through.
		String shared = UMSnsService.getLastSharedText();
		assertTrue(shared, shared.contains("本学期总词汇:600") && shared.contains("已经掌握词汇:320")
				&& shared.contains("本学期词汇掌握较好"));

		click(report, R.id.username_textView);
		choose("王小红");
		// Choosing the second child loads that child's report, with a total of 100, and that
		// child's class name.
		waitUntil("second child's report", () -> text(report, R.id.total_vocabulary_textView).equals("100"));
		assertEquals("一年级二班", text(report, R.id.class_textview));
	}

	@Test
	public void analyseAndTrendScreens() {
		AchievementActivity report = openFirstClassReport();
		// The analysis and trend buttons sit on the report screen, so both clicks go to report,
		// not to the screen opened last.
		click(report, R.id.right_subL_button);
		AnalyzeActivity analyse = startNext(report, AnalyzeActivity.class);
		ListView rows = (ListView) analyse.findViewById(R.id.achievement_analyse_listView);
		// The adapter adds the units "分" and "第…名" to the raw figures in each of the two rows.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("课文朗读", rowText(rows, 1, R.id.catalog_textview));
		assertEquals("86分", rowText(rows, 1, R.id.average_score_textview));
		assertEquals("第4名", rowText(rows, 1, R.id.class_rank_textview));
		assertEquals("82分", rowText(rows, 1, R.id.class_average_score_textview));
		assertEquals("96分", rowText(rows, 1, R.id.class_high_score_textview));

		click(report, R.id.right_subR_button);
		TrendActivity trend = startNext(report, TrendActivity.class);
		ImageView pictureView = (ImageView) trend.findViewById(R.id.trend_imageView);
		// Once loaded, the trend picture is 120 by 90 pixels.
		waitUntil("trend picture", () -> ((BitmapDrawable) pictureView.getDrawable()).getBitmap().getWidth() == 120);
		assertEquals(90, ((BitmapDrawable) pictureView.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void choosersWaitForTheFirstReport() {
		loginAsParent();
		AchievementActivity report = start(AchievementActivity.class);
		// Before the first report arrives, clicking the name or the class must open no dialog, so
		// the latest dialog stays the same object.
		AlertDialog shownBefore = ShadowAlertDialog.getLatestAlertDialog();
		click(report, R.id.username_textView);
		click(report, R.id.class_textview);
		assertSame(shownBefore, ShadowAlertDialog.getLatestAlertDialog());
		waitUntil("report", () -> !text(report, R.id.class_textview).isEmpty());
	}
}
