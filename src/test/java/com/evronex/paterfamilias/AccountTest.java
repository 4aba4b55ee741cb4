/*
 * Tests the account screens against the seeded server: listing the parent and the children, adding
 * a child, changing the parent's and a child's password, and replacing the parent's picture. Each
 * test logs in, fills list rows and clicks buttons, then runs the main looper until the server's
 * answer shows. Several outcomes are then confirmed on the server itself, either by logging in
 * again or through askServer.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ListView;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.Message;
import com.evronex.ui.CornerListView;
import com.evronex.ui.WebImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account manager and adding a child, editing the parent, editing a child. */
public class AccountTest extends AppTestCase {
	/**
	 * Logs in, opens the account manager and returns it only once the child list shows both seeded
	 * children, so callers can use those rows straight away.
	 */
	private static AccountManagerActivity openAccount() {
		loginAsParent();
		AccountManagerActivity account = start(AccountManagerActivity.class);
		ListView children = (ListView) account.findViewById(R.id.child_listview);
		waitUntil("children", () -> children.getAdapter().getCount() == 2);
		return account;
	}

	/**
	 * Writes values in order into the info_editText of the first values.length rows, leaving any
	 * later rows as they were. The rows must already be laid out, because getChildAt returns only
	 * attached views.
	 */
	private static void fillRows(Activity screen, int listId, String... values) {
		CornerListView rows = (CornerListView) screen.findViewById(listId);
		for (int i = 0; i < values.length; i++) {
			setRowText(rows, i, R.id.info_editText, values[i]);
		}
	}

	@Test
	public void accountShowsParentAndAddsChild() {
		AccountManagerActivity account = openAccount();
		assertEquals("王建国", text(account, R.id.name_textView));
		// The serial shows the parent id in brackets.
		assertEquals("(10001)", text(account, R.id.serial_textView));
		ListView children = (ListView) account.findViewById(R.id.child_listview);
		assertEquals("王小红", rowText(children, 1, R.id.child_name_textview));

		click(account, R.id.right_button);
		AddChildActivity add = startNext(account, AddChildActivity.class);
		// With the form empty the account check fails first. Each later fillRows adds one more
		// field, so the password check and then the call-name check fail in turn, all on the
		// screen before any request is sent.
		click(add, R.id.right_button);
		assertEquals(string(R.string.child_account_empty), ShadowToast.getTextOfLatestToast());
		fillRows(add, R.id.account_manager_addchild_listView, "20003");
		click(add, R.id.right_button);
		assertEquals(string(R.string.password_empty), ShadowToast.getTextOfLatestToast());
		fillRows(add, R.id.account_manager_addchild_listView, "20003", "000000");
		click(add, R.id.right_button);
		assertEquals(string(R.string.call_name_empty), ShadowToast.getTextOfLatestToast());
		fillRows(add, R.id.account_manager_addchild_listView, "20003", "000000", "小华");
		click(add, R.id.right_button);
		// The server refuses a wrong password for child 20003, and the add screen stays open.
		waitForToast("孩子帐号或密码错误");
		assertFalse(add.isFinishing());

		// With 20003's own password 333333 the child is added. The list grows to three, and the
		// new row shows the full name the server holds rather than the call name typed.
		fillRows(add, R.id.account_manager_addchild_listView, "20003", "333333", "小华");
		click(add, R.id.right_button);
		waitForToast(string(R.string.add_new_child_success));
		assertTrue(add.isFinishing());
		waitUntil("new child listed", () -> children.getAdapter().getCount() == 3);
		assertEquals("李小华", rowText(children, 2, R.id.child_name_textview));
	}

	@Test
	public void parentChangesPasswordThatThenLogsIn() {
		AccountManagerActivity account = openAccount();
		CornerListView myInfo = (CornerListView) account.findViewById(R.id.my_info_listview);
		// The first row of my_info_listview opens the parent's edit screen.
		myInfo.performItemClick(myInfo.getChildAt(0), 0, 0);
		EditParentInfoActivity edit = startNext(account, EditParentInfoActivity.class);
		// With nothing typed, the old-password check fails first.
		click(edit, R.id.right_button);
		assertEquals(string(R.string.old_password_empty), ShadowToast.getTextOfLatestToast());
		// The rows are the old, the new and the repeated password. A mismatch is refused on the
		// screen, and the new and repeat rows, rows 1 and 2, are cleared.
		fillRows(edit, R.id.child_info_listview, PARENT_PASSWORD, "abc", "abd");
		click(edit, R.id.right_button);
		assertEquals(string(R.string.password_different), ShadowToast.getTextOfLatestToast());
		CornerListView rows = (CornerListView) edit.findViewById(R.id.child_info_listview);
		assertEquals("", rowText(rows, 1));
		assertEquals("", rowText(rows, 2));

		// A wrong old password gets past the screen's checks and is refused by the server.
		fillRows(edit, R.id.child_info_listview, "wrong", "abc", "abc");
		click(edit, R.id.right_button);
		waitForToast("旧密码错误");
		fillRows(edit, R.id.child_info_listview, PARENT_PASSWORD, "abc", "abc");
		click(edit, R.id.right_button);
		waitForToast(string(R.string.edit_password_success));
		assertTrue(edit.isFinishing());

		// Logging in again with the new password shows that the server stored it.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account_eidttext, PARENT_ID);
		type(login, R.id.password_edittext, "abc");
		click(login, R.id.login_btn);
		waitUntil("login with the new password", () -> login.isFinishing());
	}

	@Test
	public void parentPictureIsScaledUploadedAndShown() throws Exception {
		loginAsParent();
		// Loads three teacher letters first, to check that a picture change also updates the
		// feedback picture URL on letters the client already holds.
		clientMgr().getWbHttpClient().sendGetTeacherMessageRequest(clientMgr().getStrAuthToken(), PARENT_ID, 0, 3);
		waitUntil("letters", () -> clientMgr().getTeacherMessageArray().size() == 3);
		String oldUrl = clientMgr().getParent().getStrImageUrl();
		EditParentInfoActivity edit = start(EditParentInfoActivity.class);
		click(edit, R.id.change_header_imageView);
		// The picture button starts a content picker for any image type, and the test answers that
		// picker itself.
		Intent picker = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200 by 120 PNG is registered with the shadow content resolver at the picked URI, so
		// the screen reads these bytes when the result comes back.
		Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

		// The upload counts as finished once the parent's picture URL differs from the one held
		// before.
		waitUntil("new picture", () -> !oldUrl.equals(clientMgr().getParent().getStrImageUrl()));
		String newUrl = clientMgr().getParent().getStrImageUrl();
		for (Message letter : clientMgr().getTeacherMessageArray()) {
			assertEquals(newUrl, letter.getStrFeedbackImageUrl());
		}
		// The picked picture is scaled before upload: the server's copy is 74 pixels wide, and the
		// view later shows a bitmap 74 pixels high.
		assertEquals(74, Util.getHttpBitmap(newUrl).getWidth());
		WebImageView shown = (WebImageView) edit.findViewById(R.id.user_icon_imageview);
		waitUntil("picture shown", () -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() == 74);
	}

	@Test
	public void childPasswordCheckedAgainstChild() throws Exception {
		AccountManagerActivity account = openAccount();
		ListView children = (ListView) account.findViewById(R.id.child_listview);
		// Clicking the first child's row opens the edit screen for child 20001.
		children.performItemClick(children.getChildAt(0), 0, 0);
		EditChildInfoActivity edit = startNext(account, EditChildInfoActivity.class);
		assertEquals("(20001)", text(edit, R.id.serial_textView));
		// The parent's password is not this child's old password, so the server refuses it. The
		// child's own 111111 then succeeds.
		fillRows(edit, R.id.child_info_listview, PARENT_PASSWORD, "654321", "654321");
		click(edit, R.id.right_button);
		waitForToast("旧密码错误");
		fillRows(edit, R.id.child_info_listview, "111111", "654321", "654321");
		click(edit, R.id.right_button);
		waitForToast(string(R.string.edit_password_success));
		assertTrue(edit.isFinishing());
		// addchild gives no error with the new password and an error with the old one, which shows
		// that the child's password changed on the server.
		assertNull(askServer("addchild", "suid", "20001", "password", "654321", "callName", "小明").path("error").getTextValue());
		assertNotEquals(null, askServer("addchild", "suid", "20001", "password", "111111", "callName", "小明").path("error").getTextValue());
	}

	/**
	 * Reads the edit text of a row that is already laid out, unlike the base rowText, which draws
	 * a row through the adapter.
	 */
	private static String rowText(CornerListView rows, int row) {
		return ((android.widget.EditText) rows.getChildAt(row).findViewById(R.id.info_editText)).getText().toString();
	}
}
