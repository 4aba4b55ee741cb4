/*
 * Runs the homework screens against the server's fixed data. It covers the latest-homework screen
 * with its child and class choosers, the item list, the best-recording play button, and the
 * history, detail and content chain. openHomework returns only when the class label is filled and
 * the remaining-count label has left its zero form, which shows the first answer has been applied.
 * openFirstClassHomework then chooses the first class explicitly, since either class may be shown
 * first. Most checks poll with waitUntil because the screens fill in from asynchronous answers.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Latest homework with its choosers, items and best recording; history and detail. */
public class HomeworkTest extends AppTestCase {
	private static final String FIRST_CLASS = "实验小学三年级一班";
	private static final String SECOND_CLASS = "外语学校英语提高班";

	private static HomeworkActivity openHomework() {
		loginAsParent();
		HomeworkActivity homework = start(HomeworkActivity.class);
		// An empty class label or a count still formatted with 0 means the latest-homework answer
		// has not been shown yet.
		waitUntil("latest homework", () -> !text(homework, R.id.class_textview).isEmpty()
				&& !text(homework, R.id.homework_left_textview).equals(string(R.string.homework_left_textview, 0)));
		return homework;
	}

	private static HomeworkActivity openFirstClassHomework() {
		HomeworkActivity homework = openHomework();
		click(homework, R.id.class_textview);
		choose(FIRST_CLASS);
		// The progress text 2/3 belongs only to the first class, so seeing it proves the chooser
		// change took effect.
		waitUntil("first class", () -> text(homework, R.id.progress_textview).equals("2/3"));
		return homework;
	}

	@Test
	public void latestHomeworkFollowsChildAndClassChoosers() {
		HomeworkActivity homework = openHomework();
		// the client keeps schools in no fixed order, so either class of the first child may come first
		Map<String, String[]> expected = new HashMap<String, String[]>();
		expected.put("三年级一班", new String[] {"3", "2026年12月09日", "(星期三)", "2/3"});
		expected.put("英语提高班", new String[] {"2", "2026年12月11日", "(星期五)", "1/2"});
		for (String row : new String[] {FIRST_CLASS, SECOND_CLASS}) {
			// The chooser row text without its first four characters is both the class label the
			// screen shows and the key into expected.
			String className = row.substring(4);
			click(homework, R.id.class_textview);
			choose(row);
			String[] values = expected.get(className);
			// Waiting on both the label and the count keeps the asserts from reading fields left
			// over from the previously chosen class.
			waitUntil(className, () -> text(homework, R.id.class_textview).equals(className)
					&& text(homework, R.id.homework_left_textview).equals(string(R.string.homework_left_textview, Integer.parseInt(values[0]))));
			assertEquals("王小明", text(homework, R.id.username_textView));
			assertEquals("(20001)", text(homework, R.id.serial_textView));
			assertEquals(values[1], text(homework, R.id.date_textview));
			assertEquals(values[2], text(homework, R.id.week_textview));
			assertEquals(values[3], text(homework, R.id.progress_textview));
		}

		// Choosing the other child reloads everything: the serial, the default class and that
		// child's own homework.
		click(homework, R.id.username_textView);
		choose("王小红");
		waitUntil("second child", () -> text(homework, R.id.username_textView).equals("王小红")
				&& text(homework, R.id.class_textview).equals("一年级二班"));
		assertEquals("(20002)", text(homework, R.id.serial_textView));
		waitUntil("second child's homework", () -> text(homework, R.id.progress_textview).equals("1/1"));
		assertEquals("2026年12月08日", text(homework, R.id.date_textview));
	}

	@Test
	public void choosersWaitForTheFirstAnswer() {
		loginAsParent();
		HomeworkActivity homework = start(HomeworkActivity.class);
		// The test records the latest dialog before clicking. If it is the same after both clicks,
		// neither chooser opened while the first answer was still pending.
		AlertDialog shownBefore = ShadowAlertDialog.getLatestAlertDialog();
		click(homework, R.id.username_textView);
		click(homework, R.id.class_textview);
		assertSame(shownBefore, ShadowAlertDialog.getLatestAlertDialog());
		// Both pending answers must still arrive: the class label gets filled and exactly one
		// achievement entry is stored.
		waitUntil("answers", () -> !text(homework, R.id.class_textview).isEmpty()
				&& clientMgr().getCurrentStudent().getAchievementDict().size() == 1);
	}

	@Test
	public void homeworkContentListsItems() {
		HomeworkActivity homework = openFirstClassHomework();
		click(homework, R.id.right_subR_button);
		HomeworkContentActivity content = startNext(homework, HomeworkContentActivity.class);
		ListView items = (ListView) content.findViewById(R.id.homework_content_listView);
		// The first class has three items. Row 0 is shown as complete with its score and attempt
		// count, and row 2 as not complete.
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("单词跟读", rowText(items, 0, R.id.practice_name_textview));
		assertEquals("95分", rowText(items, 0, R.id.high_score_textview));
		assertEquals("3次", rowText(items, 0, R.id.practice_count_textview));
		assertEquals(string(R.string.complete), rowText(items, 0, R.id.homework_status_textview));
		assertEquals(string(R.string.uncomplete), rowText(items, 2, R.id.homework_status_textview));
	}

	@Test
	public void playButtonPlaysAndPausesBestRecording() {
		HomeworkActivity homework = openHomework();
		waitUntil("achievement", () -> clientMgr().getCurrentStudent().getAchievementDict().size() == 1);
		// This is the best-recording URL of the single achievement entry. It is handed to
		// knowAudio before the button is pressed.
		String audio = clientMgr().getCurrentStudent().getAchievementDict().values().iterator().next().getStrBestProAudioUrl();
		knowAudio(audio);
		Button play = (Button) homework.findViewById(R.id.play_button);
		// Each click swaps the background: the stop drawable while playing, the play drawable
		// while paused. The third click resumes playback.
		play.performClick();
		assertEquals(R.drawable.audio_stop, backgroundOf(play));
		play.performClick();
		assertEquals(R.drawable.audio_play, backgroundOf(play));
		play.performClick();
		assertEquals(R.drawable.audio_stop, backgroundOf(play));
	}

	@Test
	public void historyListsEntriesAndOpensDetail() {
		HomeworkActivity homework = openFirstClassHomework();
		click(homework, R.id.right_subL_button);
		// showNext keeps the controller so the test can drive this history screen's lifecycle
		// again later.
		ActivityController<HomeworkHistoryActivity> shown = showNext(homework, HomeworkHistoryActivity.class);
		HomeworkHistoryActivity history = shown.get();
		ListView list = (ListView) history.findViewById(R.id.homework_history_listView);
		// History entries load asynchronously. The first class has three of them.
		waitUntil("history", () -> list.getAdapter().getCount() == 3);
		assertEquals("2026-12-08 18:00:00", rowText(list, 0, R.id.start_time_textview));
		assertEquals("2026-12-09 19:30:00", rowText(list, 0, R.id.finish_time_textview));
		assertEquals("第2名", rowText(list, 0, R.id.class_rank_textview));
		// An entry without a class rank shows two dashes.
		assertEquals("--", rowText(list, 1, R.id.class_rank_textview));

		// Opens the third entry. Position and id are both 2.
		list.performItemClick(null, 2, 2);
		HomeworkDetailActivity detail = startNext(history, HomeworkDetailActivity.class);
		assertEquals("注意th的发音。", text(detail, R.id.comment_textView));
		assertEquals("2026-11-24 18:00:00", text(detail, R.id.start_time_textview));
		assertEquals("第5名", text(detail, R.id.classrank_textview));

		click(detail, R.id.right_button);
		HomeworkContentActivity content = startNext(detail, HomeworkContentActivity.class);
		ListView items = (ListView) content.findViewById(R.id.homework_content_listView);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("80分", rowText(items, 0, R.id.high_score_textview));

		// Back from the detail brings the same history screen back, which asks for the entries again
		List<Intent> answers = listen("com.evronex.paterfamilias.getHistoryHomework");
		// Driving the saved controller through pause, stop, restart and resume acts out a return
		// from the detail. The listener registered just before catches the history request made
		// again.
		shown.pause().stop().restart().resume();
		waitUntil("history again", () -> !answers.isEmpty());
		assertEquals(3, list.getAdapter().getCount());
	}
}
