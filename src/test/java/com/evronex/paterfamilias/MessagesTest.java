/*
 * Tests the message center, reading a letter, replying to a teacher and writing to chosen
 * teachers, all against the server's fixed letters. openMessageCenter returns once the three
 * teacher letters are listed, and openRow opens a list row and returns the detail screen.
 * bubbleText reads one bubble from the detail. After sending, askServer reads the server's own
 * state so the test can check what was stored there, not just what the screen shows.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Message center, reply to a teacher's letter, write to teachers. */
public class MessagesTest extends AppTestCase {
	private static MessageCenterActivity openMessageCenter() {
		loginAsParent();
		MessageCenterActivity center = start(MessageCenterActivity.class);
		ListView list = (ListView) center.findViewById(R.id.msg_listView);
		// The list fills asynchronously. Three rows means the teacher letters have arrived.
		waitUntil("teacher letters", () -> list.getAdapter().getCount() == 3);
		return center;
	}

	private static MessageDetailActivity openRow(MessageCenterActivity center, int row) {
		ListView list = (ListView) center.findViewById(R.id.msg_listView);
		// Position and id are both the row index.
		list.performItemClick(null, row, row);
		return startNext(center, MessageDetailActivity.class);
	}

	private static String bubbleText(MessageDetailActivity detail, int index) {
		LinearLayout bubbles = (LinearLayout) detail.findViewById(R.id.msg_content_linearLayout);
		// Each child of the container is one bubble: the letter comes first, then its replies in
		// order.
		return ((TextView) bubbles.getChildAt(index).findViewById(R.id.msg_textView)).getText().toString();
	}

	@Test
	public void centerListsLettersTabsAndDetail() {
		MessageCenterActivity center = openMessageCenter();
		ListView list = (ListView) center.findViewById(R.id.msg_listView);
		assertEquals("张老师", rowText(list, 0, R.id.name_textView));
		assertEquals("12-10 16:20", rowText(list, 0, R.id.time_textView));
		assertEquals("王小明本周作业完成得很好。", rowText(list, 0, R.id.msg_textView));
		// The count label is the message_count string formatted with the number of messages in
		// that thread.
		assertEquals(string(R.string.message_count, 1), rowText(list, 0, R.id.count_textView));
		assertEquals(string(R.string.message_count, 3), rowText(list, 2, R.id.count_textView));

		MessageDetailActivity detail = openRow(center, 2);
		assertEquals(string(R.string.teacher_message), text(detail, R.id.title_textview));
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.msg_content_linearLayout)).getChildCount());
		assertEquals("下周一家长会。", bubbleText(detail, 0));
		assertEquals("请问几点开始？", bubbleText(detail, 2));

		// Switching tabs reloads the same ListView with the parent's own letters.
		click(center, R.id.parent_msg_textView);
		waitUntil("parent letters", () -> list.getAdapter().getCount() == 1);
		assertEquals("王建国", rowText(list, 0, R.id.name_textView));
		List<Intent> counts = listen("com.evronex.paterfamilias.getParentMessageCount");
		// The refresh button asks for the parent letter count again. The listener is registered
		// before the click so that answer is caught.
		click(center, R.id.right_subL_button);
		waitUntil("refresh", () -> counts.size() == 1);
		assertEquals(1, list.getAdapter().getCount());
		detail = openRow(center, 0);
		// The reply button is hidden for the parent's own letters.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.right_button).getVisibility());
		assertEquals("有明显进步。", bubbleText(detail, 1));

		// A newly started center opens on the parent tab again, because that was the last tab
		// chosen.
		MessageCenterActivity reopened = start(MessageCenterActivity.class);
		waitUntil("last tab kept", () -> ((ListView) reopened.findViewById(R.id.msg_listView)).getAdapter().getCount() == 1);

		// a letter the client no longer holds shows an empty detail
		MessageDetailActivity missing = start(MessageDetailActivity.class,
				new Intent(reopened, MessageDetailActivity.class).putExtra("msgId", "no-such-letter"));
		assertEquals(0, ((LinearLayout) missing.findViewById(R.id.msg_content_linearLayout)).getChildCount());
	}

	@Test
	public void replyIsStoredAndShownInDetail() throws Exception {
		MessageCenterActivity center = openMessageCenter();
		MessageDetailActivity detail = openRow(center, 0);
		click(detail, R.id.right_button);
		ReplyMsgActivity reply = startNext(detail, ReplyMsgActivity.class);
		// With no content typed, sending only shows the content_empty toast.
		click(reply, R.id.right_button);
		assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());

		List<Intent> counts = listen("com.evronex.paterfamilias.getTeacherMessageCount");
		type(reply, R.id.content_editText, "谢谢老师，我们会继续努力。");
		click(reply, R.id.right_button);
		// A successful send finishes the reply screen. The detail then shows the reply as its
		// second bubble, and the teacher letter count is requested again.
		waitUntil("reply sent", () -> reply.isFinishing());
		waitUntil("count asked again", () -> counts.size() == 1);
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.msg_content_linearLayout)).getChildCount());
		assertEquals("谢谢老师，我们会继续努力。", bubbleText(detail, 1));

		// The server has stored the reply under the first letter, and its unanswered count has
		// dropped to zero.
		JsonNode letters = askServer("teacherletter", "startIndex", "0", "maxCount", "1");
		assertEquals("谢谢老师，我们会继续努力。", letters.path("messages").get(0).path("replies").get(0).path("replyContent").getTextValue());
		assertEquals("0", askServer("lettercount").path("noreply").getTextValue());
	}

	@Test
	public void writeToChosenTeachers() throws Exception {
		MessageCenterActivity start = openMessageCenter();
		click(start, R.id.right_subR_button);
		WriteMsgActivity write = startNext(start, WriteMsgActivity.class);
		// The teacher list fills the recipient chooser, so the test waits for all three teachers
		// before opening it.
		waitUntil("teachers", () -> clientMgr().getTeacherArray().size() == 3);
		click(write, R.id.right_button);
		// The recipient check comes before the content check.
		assertEquals(string(R.string.recipent_empty), ShadowToast.getTextOfLatestToast());

		click(write, R.id.add_recipent_imageView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> names = Arrays.asList(shadowOf(dialog).getItems());
		// Teachers are found by name instead of by a fixed position in the chooser.
		int zhang = names.indexOf("张老师");
		int chen = names.indexOf("陈老师");
		shadowOf(dialog).clickOnItem(zhang);
		shadowOf(dialog).clickOnItem(chen);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm handler write the chosen names into the recipient field.
		shadowOf(Looper.getMainLooper()).idle();
		String recipients = text(write, R.id.recipent_editText);
		// The recipient field holds name<id> entries separated by semicolons. containsAll checks
		// them without depending on their order.
		assertTrue(recipients, Arrays.asList(recipients.split(";")).containsAll(Arrays.asList("张老师<30001>", "陈老师<30003>")));

		click(write, R.id.add_recipent_imageView);
		// opened again, the chooser ticks those already written, so confirming keeps them
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recipients, text(write, R.id.recipent_editText));

		click(write, R.id.right_button);
		assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());
		type(write, R.id.content_editText, "老师您好，请问期末考试的时间？");
		click(write, R.id.right_button);
		assertTrue(write.isFinishing());
		waitUntil("letters sent", () -> clientMgr().getParentMessageArray().size() == 2);
		// One letter goes to each chosen teacher. The server total of 3 is the one existing parent
		// letter plus the two just sent.
		assertEquals("3", askServer("parentlettercount").path("total").getTextValue());

		MessageCenterActivity center = start;
		click(center, R.id.parent_msg_textView);
		ListView list = (ListView) center.findViewById(R.id.msg_listView);
		// The new letters are listed first and the existing parent letter last, in row 2.
		waitUntil("parent letters", () -> list.getAdapter().getCount() == 3 && rowText(list, 2, R.id.name_textView).equals("王建国"));
		MessageDetailActivity detail = openRow(center, 0);
		assertEquals("老师您好，请问期末考试的时间？", bubbleText(detail, 0));
		detail = openRow(center, 2);
		assertEquals("老师您好，孩子最近发音有进步吗？", bubbleText(detail, 0));
	}
}
