package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evronex.ui.WebImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J9 honours with their sprite cells and pop-up; J10 class rank with each row's recording. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HonourAndRankTest extends AppTestCase {
	@Test
	public void honoursShowCountsGridAndPopup() {
		loginAsParent();
		HonourActivity honours = start(HonourActivity.class);
		waitUntil("honours", () -> text(honours, R.id.honour_user_count_textview).equals("5"));
		assertEquals("8", text(honours, R.id.honour_total_count_textivew));
		assertEquals("王小明", text(honours, R.id.username_textview));
		TableLayout table = (TableLayout) honours.findViewById(R.id.tableLayout2);
		assertEquals(2, table.getChildCount());
		assertEquals(4, ((TableRow) table.getChildAt(0)).getChildCount());
		WebImageView second = (WebImageView) ((TableRow) table.getChildAt(0)).getChildAt(1);
		waitUntil("honour picture", () -> second.getDrawable() != null);
		// the stand-in's sprite paints each honour type's cell in its own colour
		assertEquals(Color.rgb(46, 204, 113), ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(10, 10));

		second.performClick();
		HonourPopDialog popup = (HonourPopDialog) ShadowDialog.getLatestDialog();
		assertEquals("发音达人", ((android.widget.TextView) popup.findViewById(R.id.honour_name_textView)).getText().toString());
		assertEquals("单词跟读平均分超过九十分", ((android.widget.TextView) popup.findViewById(R.id.honour_description_textview)).getText().toString());
		BitmapDrawable cut = (BitmapDrawable) ((ImageView) popup.findViewById(R.id.honour_imageview)).getDrawable();
		assertEquals(80, cut.getBitmap().getWidth());
		assertEquals(Color.rgb(46, 204, 113), cut.getBitmap().getPixel(40, 40));
	}

	@Test
	public void classRankListsClassmatesAndPlaysEachRecording() {
		loginAsParent();
		selectClass("c1");
		ClassRankActivity rank = start(ClassRankActivity.class);
		ListView list = (ListView) rank.findViewById(R.id.homework_content_listView);
		waitUntil("class rank", () -> list.getAdapter().getCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李小华", rowText(list, 0, R.id.classmate_textview));
		assertEquals("第1名", rowText(list, 0, R.id.classrank_textview));
		assertEquals("98分", rowText(list, 0, R.id.average_score_textview));
		assertEquals("--", rowText(list, 2, R.id.classrank_textview));

		knowAudio("http://www.parent-service.example/files/rank_c1_20003.wav");
		knowAudio("http://www.parent-service.example/files/rank_c1_20001.wav");
		Button firstPlay = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.play_button);
		Button secondPlay = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.play_button);
		firstPlay.performClick();
		assertEquals(R.drawable.audio_stop, backgroundOf(firstPlay));
		firstPlay.performClick();
		assertEquals(R.drawable.audio_play, backgroundOf(firstPlay));
		firstPlay.performClick();
		secondPlay.performClick();
		assertEquals(R.drawable.audio_play, backgroundOf(firstPlay));
		assertEquals(R.drawable.audio_stop, backgroundOf(secondPlay));
	}
}
