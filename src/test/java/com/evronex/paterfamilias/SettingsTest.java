/*
 * Tests the settings screen's rows: logging out, mailing feedback, About Us and More Apps, plus
 * the HOME key. Logging out has to finish settings with RESULT_OK and clear the token and parent.
 * Once that result reaches navigation, a login screen opens that stays open with an empty account
 * field. The feedback test reads the mails written to MAIL_DIR, and the HOME test shows that one
 * key press finishes every open screen.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evronex.ads.AppRecommendation;
import com.evronex.ui.CornerListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings: log out, feedback mail, about us, more apps; the HOME key. */
public class SettingsTest extends AppTestCase {
	@Test
	public void logoutReturnsToLoginWithoutAutomaticLogin() throws Exception {
		NavigationActivity navigation = loginAsParent();
		GridView grid = (GridView) navigation.findViewById(R.id.navGridView);
		// Tile 6 opens settings, started for a result.
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		// The test takes the Intent used for the result request and starts settings with it
		// itself.
		Intent settingIntent = shadowOf(navigation).getNextStartedActivityForResult().intent;
		SettingActivity setting = start(SettingActivity.class, settingIntent);
		CornerListView rows = (CornerListView) setting.findViewById(R.id.setting_listview);
		// The first row logs out. Settings finishes with RESULT_OK, and the client manager no
		// longer holds a token or parent.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertNull(clientMgr().getStrAuthToken());
		assertNull(clientMgr().getParent());

		// Handing that result back to navigation makes it finish and start the login screen.
		shadowOf(navigation).receiveResult(settingIntent, Activity.RESULT_OK, null);
		assertTrue(navigation.isFinishing());
		LoginActivity login = startNext(navigation, LoginActivity.class);
		// The pause and idle give any automatic login time to run. The login screen must stay open
		// with an empty account field.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertEquals("", text(login, R.id.account_eidttext));
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		CornerListView about = (CornerListView) setting.findViewById(R.id.about_listview);
		about.performItemClick(about.getChildAt(0), 0, 0);
		FeedbackActivity feedback = startNext(setting, FeedbackActivity.class);
		click(feedback, R.id.right_button);
		// The email is checked before the content, so the empty-email toast comes first.
		assertEquals(string(R.string.email_empty), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.fromMail_editText, "wang.parent@example.com");
		click(feedback, R.id.right_button);
		assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.content_editText, "希望增加作业提醒。");
		click(feedback, R.id.right_button);
		// The success toast is posted only after sending completes, which is why the test waits
		// for it.
		waitForToast(string(R.string.send_mail_ok));
		assertTrue(feedback.isFinishing());

		List<String> mails = new ArrayList<String>();
		// Two mail files are expected: one addressed to the support address alone, and one to
		// support together with the sender address.
		waitUntil("mails kept", () -> MAIL_DIR.list().length == 2);
		for (File mail : MAIL_DIR.listFiles()) {
			mails.add(new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8));
		}
		for (String mail : mails) {
			// Every mail shares the same sender line and subject. The body joins the user's email
			// and the typed content.
			assertTrue(mail, mail.startsWith("From: feedback.sender@company.example\n"));
			assertTrue(mail, mail.contains("Subject: 意见反馈\n"));
			assertTrue(mail, mail.contains("用户邮箱:wang.parent@example.com; 希望增加作业提醒。"));
		}
		assertTrue(mails.toString(), mails.stream().anyMatch(m -> m.contains("To: support@service.example\n")));
		assertTrue(mails.toString(), mails.stream().anyMatch(m -> m.contains("To: support@service.example, feedback.sender@company.example\n")));
	}

	@Test
	public void aboutUsAndMoreApps() {
		SettingActivity setting = start(SettingActivity.class);
		CornerListView about = (CornerListView) setting.findViewById(R.id.about_listview);
		about.performItemClick(about.getChildAt(1), 1, 1);
		AboutUsActivity aboutUs = startNext(setting, AboutUsActivity.class);
		ListView top = (ListView) aboutUs.findViewById(R.id.about_us_top_listview);
		ListView bottom = (ListView) aboutUs.findViewById(R.id.about_us_bottom_listview);
		assertEquals(string(R.string.soft_name), top.getAdapter().getItem(0));
		assertEquals(string(R.string.soft_copyright), top.getAdapter().getItem(2));
		assertEquals(string(R.string.contact_mail), bottom.getAdapter().getItem(1));

		about.performItemClick(about.getChildAt(2), 2, 2);
		MoreAppActivity more = startNext(setting, MoreAppActivity.class);
		LinearLayout container = (LinearLayout) more.findViewById(R.id.root_container);
		// The More Apps container's first child shows the AppRecommendation.PLACEHOLDER text.
		assertEquals(AppRecommendation.PLACEHOLDER, ((TextView) container.getChildAt(0)).getText().toString());
	}

	@Test
	public void homeKeyFinishesEveryScreen() {
		NavigationActivity navigation = start(NavigationActivity.class);
		SettingActivity setting = start(SettingActivity.class);
		FeedbackActivity feedback = start(FeedbackActivity.class);
		// HOME pressed on one screen finishes all three started screens, including the ones below
		// it.
		setting.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(navigation.isFinishing());
		assertTrue(setting.isFinishing());
		assertTrue(feedback.isFinishing());
	}
}
