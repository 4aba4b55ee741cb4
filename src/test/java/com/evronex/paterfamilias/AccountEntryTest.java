/*
 * Drives the login, registration and forgotten-password screens through Robolectric against the
 * server, which is reseeded before each test. The tests check toasts, whether screens finish, and
 * the client state ClientMgr holds. Empty or mismatched fields are checked on the screen at once,
 * while anything that reaches the server is awaited with waitUntil or waitForToast as the main
 * looper runs.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password, through their screens and the stand-in. */
public class AccountEntryTest extends AppTestCase {
	@Test
	public void loginOpensNavigationAndLoadsChildren() {
		loginAsParent();
		// The parent's and first child's names come from the seeded server data. After login, the
		// account id is kept as the remembered account name.
		assertEquals("王建国", clientMgr().getParent().getStrName());
		assertEquals(PARENT_ID, clientMgr().getLoginAccount().getStrName());
		assertEquals("王小明", clientMgr().getStudentArray().get(0).getStrName());
	}

	@Test
	public void loginChecksFieldsAndShowsServerError() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty the account check fails first; the password check is reached only
		// once an account has been typed.
		click(login, R.id.login_btn);
		assertEquals(string(R.string.account_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_eidttext, PARENT_ID);
		click(login, R.id.login_btn);
		assertEquals(string(R.string.password_empty), ShadowToast.getTextOfLatestToast());
		// Gives any request that was sent time to run. A token that is still null shows that the
		// empty-password click sent nothing.
		Thread.sleep(300);
		assertNull(clientMgr().getStrAuthToken());

		type(login, R.id.password_edittext, "wrong");
		click(login, R.id.login_btn);
		// The server answers a wrong password with this message, and the login screen stays open
		// with no token stored.
		waitForToast("帐号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(clientMgr().getStrAuthToken());
	}

	@Test
	public void rememberedAccountLogsInByItself() {
		// An account name and password stored before the screen starts make LoginActivity log in
		// with no click, finish itself and ask for NavigationActivity.
		clientMgr().getLoginAccount().setStrName(PARENT_ID);
		clientMgr().getLoginAccount().setStrPassword(PARENT_PASSWORD);
		LoginActivity login = start(LoginActivity.class);
		waitUntil("automatic login", () -> login.isFinishing());
		startNext(login, NavigationActivity.class);
	}

	@Test
	public void registerCreatesAccountThatLogsIn() {
		LoginActivity start = start(LoginActivity.class);
		click(start, R.id.register_btn);
		ActivityController<RegisterActivity> shown = showNext(start, RegisterActivity.class);
		RegisterActivity register = shown.get();
		type(register, R.id.email_edittext, "new.parent@example.com");
		type(register, R.id.phone_edittext, "13900000000");
		type(register, R.id.create_password_edittext, "pw1");
		// Mismatched passwords are refused on the screen before any request is sent, and both
		// password fields are cleared, as the next two checks show.
		type(register, R.id.repeat_password_edittext, "pw2");
		type(register, R.id.true_name_edittext, "李新");
		click(register, R.id.right_button);
		assertEquals(string(R.string.password_difference), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) register.findViewById(R.id.create_password_edittext)).getText().toString());
		assertEquals("", ((EditText) register.findViewById(R.id.repeat_password_edittext)).getText().toString());

		// the parent leaves the screen before the server answers
		type(register, R.id.create_password_edittext, "pw1");
		type(register, R.id.repeat_password_edittext, "pw1");
		// Holding the request thread keeps the registration request from running until the screen
		// has been paused and stopped. Opening the gate then lets the answer arrive while the
		// screen is no longer started, and the test still expects the toast and the finish.
		CountDownLatch gate = holdRequests();
		click(register, R.id.right_button);
		shown.pause().stop();
		gate.countDown();
		// The server gives the new account the id 10002. The success message carries that id, and
		// the login below uses it.
		waitForToast(string(R.string.send_reg_new_user_ok, "10002"));
		assertTrue(register.isFinishing());

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account_eidttext, "10002");
		type(login, R.id.password_edittext, "pw1");
		click(login, R.id.login_btn);
		waitUntil("login of the new account", () -> login.isFinishing());
		assertEquals("李新", clientMgr().getParent().getStrName());
	}

	@Test
	public void forgottenPasswordKnowsRegisteredEmails() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_textView);
		// startNext checks that the forget link asked for ForgetPasswordActivity before building
		// it.
		ForgetPasswordActivity forget = startNext(login, ForgetPasswordActivity.class);
		type(forget, R.id.email_edittext, "nobody@example.com");
		click(forget, R.id.right_button);
		// An unregistered address is refused by the server and the screen stays open for another
		// try. A seeded parent's address is accepted, and the screen closes.
		waitForToast("该邮箱未注册");
		assertFalse(forget.isFinishing());

		type(forget, R.id.email_edittext, "wang.parent@example.com");
		click(forget, R.id.right_button);
		waitForToast(string(R.string.send_password_ok));
		assertTrue(forget.isFinishing());
	}
}
