/*
 * Tests the honours screen, its pop-up and WebImageView sprite cutting, then the class rank screen
 * with playback for each row. Native graphics mode gives real pixels, so colours read from
 * drawables can be compared with Color.rgb values. One test keeps the honours request waiting on a
 * latch until the screen is stopped, so the answer arrives while it is hidden. Another collects
 * exceptions from every thread to show that cutting outside the sprite does not crash.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evronex.ui.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Honours with their sprite cells and pop-up; class rank with each row's recording. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HonourAndRankTest extends AppTestCase {
	@Test
	public void honoursShowCountsGridAndPopup() {
		loginAsParent();
		HonourActivity honours = start(HonourActivity.class);
		// A filled user count is the sign that the honours answer has been applied.
		waitUntil("honours", () -> text(honours, R.id.honour_user_count_textview).equals("5"));
		assertEquals("8", text(honours, R.id.honour_total_count_textivew));
		assertEquals("王小明", text(honours, R.id.username_textview));
		TableLayout table = (TableLayout) honours.findViewById(R.id.tableLayout2);
		// The table has two rows, and the first row holds four cells.
		assertEquals(2, table.getChildCount());
		assertEquals(4, ((TableRow) table.getChildAt(0)).getChildCount());
		WebImageView second = (WebImageView) ((TableRow) table.getChildAt(0)).getChildAt(1);
		waitUntil("honour picture", () -> second.getDrawable() != null);
		// the stand-in's sprite paints each honour type's cell in its own colour
		assertEquals(Color.rgb(46, 204, 113), ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(10, 10));

		second.performClick();
		// Clicking a cell makes a HonourPopDialog the latest dialog.
		HonourPopDialog popup = (HonourPopDialog) ShadowDialog.getLatestDialog();
		assertEquals("发音达人", ((android.widget.TextView) popup.findViewById(R.id.honour_name_textView)).getText().toString());
		assertEquals("单词跟读平均分超过九十分", ((android.widget.TextView) popup.findViewById(R.id.honour_description_textview)).getText().toString());
		ImageView cutView = (ImageView) popup.findViewById(R.id.honour_imageview);
		// The pop-up cuts the same cell again at 80 pixels wide. The test waits for that width
		// because the picture loads asynchronously.
		waitUntil("popup picture", () -> ((BitmapDrawable) cutView.getDrawable()).getBitmap().getWidth() == 80);
		assertEquals(Color.rgb(46, 204, 113), ((BitmapDrawable) cutView.getDrawable()).getBitmap().getPixel(40, 40));
	}

	@Test
	public void honoursArriveWhileScreenIsHidden() {
		loginAsParent();
		// Requests stay held until the latch is counted down, which leaves time to pause and stop
		// the screen first.
		CountDownLatch gate = holdRequests();
		ActivityController<HonourActivity> shown = Robolectric.buildActivity(HonourActivity.class).setup();
		shown.pause().stop();
		// The listener is registered after the stop but before the release, so it sees the answer
		// that arrives while the screen is hidden.
		List<Intent> answers = listen("com.evronex.paterfamilias.getStudentHonour");
		gate.countDown();
		waitUntil("answer while hidden", () -> answers.size() == 1);
		shown.restart().start().resume();
		assertEquals("5", text(shown.get(), R.id.honour_user_count_textview));
		// The last dialog shown must be closed by the time the screen comes back.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void honourCellOutsideItsPictureIsNotCut() throws Exception {
		// Uncaught exceptions from any thread are collected here. The previous handler is put back
		// in finally so later tests are unaffected.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// the sprite holds eight types' cells, 70 pixels apart: type 8 has none
			String sprite = "http://www.parent-service.example/files/medal_60x60.png";
			WebImageView outside = new WebImageView(RuntimeEnvironment.getApplication());
			WebImageView inside = new WebImageView(RuntimeEnvironment.getApplication());
			// The third argument steps 70 per honour type. The value 560 lies one step past the
			// last cell at 490.
			outside.setImageUrl(sprite, 0, 70 * 8, 60, 60, 50, 50);
			inside.setImageUrl(sprite, 0, 70 * 7, 60, 60, 50, 50);
			waitUntil("last cell", () -> inside.getDrawable() != null);
			// After the last real cell has loaded, the extra 300 ms gives the out-of-range load
			// time to finish or fail.
			Thread.sleep(300);
			assertEquals(new ArrayList<Throwable>(), crashes);
			// The out-of-range cut leaves no drawable and throws nothing.
			assertNull(outside.getDrawable());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void classRankListsClassmatesAndPlaysEachRecording() {
		loginAsParent();
		// The class is chosen before the screen starts, so the rank request is made for class c1,
		// which both recording URLs below refer to.
		selectClass("c1");
		ClassRankActivity rank = start(ClassRankActivity.class);
		ListView list = (ListView) rank.findViewById(R.id.homework_content_listView);
		waitUntil("class rank", () -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李小华", rowText(list, 0, R.id.classmate_textview));
		assertEquals("第1名", rowText(list, 0, R.id.classrank_textview));
		assertEquals("98分", rowText(list, 0, R.id.average_score_textview));
		// A classmate without a rank shows two dashes.
		assertEquals("--", rowText(list, 2, R.id.classrank_textview));

		knowAudio("http://www.parent-service.example/files/rank_c1_20003.wav");
		knowAudio("http://www.parent-service.example/files/rank_c1_20001.wav");
		// Rows are built fresh from the adapter, so each button's background shows the row's state
		// as the adapter holds it.
		Button firstPlay = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.play_button);
		Button secondPlay = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.play_button);
		firstPlay.performClick();
		assertEquals(R.drawable.audio_stop, backgroundOf(firstPlay));
		firstPlay.performClick();
		assertEquals(R.drawable.audio_play, backgroundOf(firstPlay));
		// The third click resumes the first row. Starting the second row then turns the first
		// row's button back to play, so only one row shows stop.
		firstPlay.performClick();
		secondPlay.performClick();
		assertEquals(R.drawable.audio_play, backgroundOf(firstPlay));
		assertEquals(R.drawable.audio_stop, backgroundOf(secondPlay));
	}
}
