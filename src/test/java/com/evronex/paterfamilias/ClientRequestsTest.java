/*
 * Sends WBHttpClient requests straight from the client manager after a parent login and checks the
 * broadcast Intent that answers each one. Before each request it registers a listener for that
 * request's action. It then polls the list the listener fills, because answers arrive
 * asynchronously. The second test sends verify code, share, feedback and logout requests with one
 * token, so the logout has to come last.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.evronex.common.Util;
import com.evronex.http.AnsyHttpRequest;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Student;
import com.evronex.paterfamilias.core.WBHttpClient;

import java.util.List;

import org.junit.Test;

/** The client requests that no screen makes, answered and carried out by the stand-in. */
public class ClientRequestsTest extends AppTestCase {
	@Test
	public void uploadedStudentPictureReplacesChildPicture() {
		loginAsParent();
		ClientMgr mgr = clientMgr();
		Student child = mgr.getStudentByUID("20001");
		String oldUrl = child.getStrImageUrl();
		// The listener is registered before the request goes out so that the answer broadcast
		// cannot be missed.
		List<Intent> answers = listen("com.evronex.paterfamilias.uploadStudentImage");
		// A 74-pixel-square bitmap is used so that reading width 74 back from the new URL shows
		// the server returns the uploaded picture.
		Bitmap picture = Bitmap.createBitmap(74, 74, Bitmap.Config.ARGB_8888);
		mgr.getWbHttpClient().sendUploadStudentImageRequest(mgr.getStrAuthToken(), "20001", Util.Bitmap2Bytes(picture));
		waitUntil("upload answer", () -> answers.size() == 1);
		assertTrue(answers.get(0).getBooleanExtra("result", false));
		// The test holds the Student object it fetched earlier, so the changed URL means the
		// upload answer updated that same object.
		assertNotEquals(oldUrl, child.getStrImageUrl());
		Bitmap served = Util.getHttpBitmap(child.getStrImageUrl());
		assertEquals(74, served.getWidth());
	}

	@Test
	public void verifyCodeShareFeedbackAndLogout() {
		loginAsParent();
		ClientMgr mgr = clientMgr();
		WBHttpClient client = mgr.getWbHttpClient();
		String token = mgr.getStrAuthToken();

		// a request with no address is dropped, and the next one is still answered
		client.sendAsynHttpRequest(new AnsyHttpRequest());
		List<Intent> codes = listen("com.evronex.paterfamilias.login");
		client.sendVerifyCodeRequest();
		waitUntil("verify code", () -> codes.size() == 1);
		// Here the tips extra holds the verify-image location, which must end in a four-digit file
		// number, instead of a message.
		assertTrue(codes.get(0).getStringExtra("tips").matches("http://www.parent-service.example/files/verify_\\d{4}.png"));

		List<Intent> shares = listen("com.evronex.paterfamilias.shareWeibo");
		client.sendShareWeiboRequest(token, PARENT_ID, "本周作业全部完成");
		waitUntil("share", () -> shares.size() == 1);
		assertTrue(shares.get(0).getBooleanExtra("result", false));

		List<Intent> feedback = listen("com.evronex.paterfamilias.sendFeedback");
		client.sendSendFeedbackRequest(token, PARENT_ID, "android", "意见反馈", "wang.parent@example.com", "很好用");
		// The same request is sent with a token the server does not know. Answers are read in send
		// order, so index 1 holds the rejection.
		client.sendSendFeedbackRequest("not-a-token", PARENT_ID, "android", "意见反馈", "wang.parent@example.com", "很好用");
		waitUntil("feedback", () -> feedback.size() == 2);
		assertTrue(feedback.get(0).getBooleanExtra("result", false));
		assertEquals("登录已失效，请重新登录", feedback.get(1).getStringExtra("tips"));

		// After logout, any request that uses the old token gets the expired-login tips instead of
		// data.
		client.sendLogoutRequest(token, PARENT_ID);
		List<Intent> children = listen("com.evronex.paterfamilias.getStudentInfo");
		client.sendGetStudentInfoRequest(token, PARENT_ID);
		waitUntil("children after logout", () -> children.size() == 1);
		assertEquals("登录已失效，请重新登录", children.get(0).getStringExtra("tips"));
	}
}
