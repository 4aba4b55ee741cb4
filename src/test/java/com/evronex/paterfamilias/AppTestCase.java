package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evronex.http.AnsyHttpClient;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.SchoolInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app's screens against the school-server stand-in started by stubs/with-stubs.sh.
 * ClientMgr keeps the first Context it gets, and Robolectric keeps static fields between tests,
 * so each test starts from a fresh ClientMgr and a freshly seeded stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * These must match the parent the server seeds on each reset.
	 */
	protected static final String PARENT_ID = "10001";
	protected static final String PARENT_PASSWORD = "123456";
	protected static final File MAIL_DIR = new File("stubs/run/mail");

	@Before
	public void resetClientAndServer() throws Exception {
		Field instance = ClientMgr.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next sharedClientMgr call build a new one with
		// this test's application.
		instance.set(null, null);
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.parent-service.example/__reset").openConnection();
		conn.setRequestMethod("POST");
		// Setup fails unless the server confirms the reset.
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	/** Asks the stand-in directly, with the logged-in parent's token, to see what it holds. */
	protected static JsonNode askServer(String request, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the current token, so call this only after logging in.
		params.put("token", clientMgr().getStrAuthToken());
		params.put("uid", PARENT_ID);
		// Arguments come as key and value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key, even token or uid, overwrites the
		// earlier value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.parent-service.example/open/" + request + ".shtml").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		ObjectMapper mapper = new ObjectMapper();
		try (OutputStream out = conn.getOutputStream()) {
			mapper.writeValue(out, params);
		}
		try (InputStream in = conn.getInputStream()) {
			// path never returns null; with no fields node the result is a missing node whose text
			// value is null.
			return mapper.readTree(in).path("fields");
		}
	}

	protected static ClientMgr clientMgr() {
		return ClientMgr.sharedClientMgr(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds: answers arrive on the client's own thread. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Fifteen seconds in all. Each round idles the main looper to deliver answers, then sleeps
		// 20 ms to let the request thread work.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared; a matching toast already replaced by another is
		// missed.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * Builds the screen while the client's request thread is held, as a real network is slower
	 * than the screen's start: screens send in onCreate and listen from onStart.
	 */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return show(cls, intent).get();
	}

	/** As start, but hands back the screen's controller, to take the screen through its later life. */
	protected static <T extends Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
		CountDownLatch gate = holdRequests();
		try {
			// setup takes the screen through create, start and resume while requests are still
			// held.
			return Robolectric.buildActivity(cls, intent).setup();
		} finally {
			// Opened in finally, so a failing setup does not leave the request thread blocked for
			// ten seconds.
			gate.countDown();
		}
	}

	/** Holds the client's request thread until the returned gate is opened (or ten seconds pass). */
	protected static CountDownLatch holdRequests() {
		CountDownLatch gate = new CountDownLatch(1);
		try {
			// mHandler is private, so it is read by reflection; renaming that field breaks every
			// test.
			Field handler = AnsyHttpClient.class.getDeclaredField("mHandler");
			handler.setAccessible(true);
			((Handler) handler.get(clientMgr().getWbHttpClient())).post(() -> {
				// This task blocks the handler's thread, so requests queued behind it wait until
				// the gate opens.
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return gate;
	}

	/** Starts the screen that the given one asked for, checking that it is of the expected class. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		return showNext(from, cls).get();
	}

	protected static <T extends Activity> ActivityController<T> showNext(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent; a second call returns the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Robolectric does not start the requested screen by itself, so it is built here from that
		// intent.
		return show(cls, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void clickRow(ListView list, int position) {
		// getChildAt counts visible rows, so the position matches only while the list is scrolled
		// to its top.
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Logs the parent in through LoginActivity and waits for the children the stand-in answers. */
	protected static NavigationActivity loginAsParent() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account_eidttext, PARENT_ID);
		type(login, R.id.password_edittext, PARENT_PASSWORD);
		click(login, R.id.login_btn);
		waitUntil("login", () -> login.isFinishing());
		// A finished login is not enough, because the children arrive in a later answer.
		waitUntil("children", () -> clientMgr().getStudentArray().size() == 2);
		return startNext(login, NavigationActivity.class);
	}

	/** Collects the client's result broadcasts of one action, as the screens receive them. */
	protected static List<Intent> listen(String action) {
		List<Intent> received = new ArrayList<Intent>();
		// The receiver stays registered for the rest of the test, and the list grows as broadcasts
		// are delivered on the main looper.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
	}

	/** Makes the first child's class with this id the current one, as the class choosers do. */
	protected static void selectClass(String classId) {
		// Only the current child's schools are searched; the first matching class wins and no
		// request is sent.
		List<SchoolInfo> schools = clientMgr().getCurrentStudent().getSchoolArray();
		for (int school = 0; school < schools.size(); school++) {
			for (int index = 0; index < schools.get(school).getClassArray().size(); index++) {
				if (schools.get(school).getClassArray().get(index).getStrId().equals(classId)) {
					clientMgr().setnCurSchoolIndex(school);
					clientMgr().setnCurClassIndex(index);
					return;
				}
			}
		}
		fail("no class " + classId);
	}

	/** Picks a row of the latest single-choice dialog and confirms it. */
	protected static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		assertTrue(item + " not in " + items, items.contains(item));
		// Selects the row, then confirms with the positive button; the idle runs whatever that
		// triggers.
		shadowOf(dialog).clickOnItem(items.indexOf(item));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text a list row shows, drawn by the screen's own adapter. */
	protected static String rowText(ListView list, int row, int id) {
		// Builds a fresh row from the adapter, so rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Lets MediaPlayer play the stand-in's recording at this URL (Robolectric plays only known sources). */
	protected static void knowAudio(String url) {
		// The recording is given as 3000 ms long and ready with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	protected static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Rows are the list's visible children; an off-screen row makes getChildAt return null.
	 */
	protected static void setRowText(AdapterView<?> list, int row, int id, String text) {
		((EditText) list.getChildAt(row).findViewById(id)).setText(text);
	}
}
