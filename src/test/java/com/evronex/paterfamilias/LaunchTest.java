/*
 * Checks that the splash screen finishes after its delay and opens the login screen with both
 * input fields visible. It then lays the login window out at 480 by 800, draws it into a bitmap
 * and writes it as a PNG under target. Native graphics mode makes that drawing produce real
 * pixels.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app starts on its splash, hands over to the login screen and draws it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {
	@Test
	public void splashHandsOverToLoginScreen() throws Exception {
		LaunchActivity launch = start(LaunchActivity.class);
		// Advances the main looper's clock by 2000 ms so the splash screen's delayed hand-over
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(launch.isFinishing());

		LoginActivity login = startNext(launch, LoginActivity.class);
		EditText account = (EditText) login.findViewById(R.id.account_eidttext);
		EditText password = (EditText) login.findViewById(R.id.password_edittext);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(View.VISIBLE, password.getVisibility());

		View decor = login.getWindow().getDecorView();
		// The window has to be measured exactly and laid out before it is drawn. Without this the
		// views have no size and the bitmap stays blank.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/login-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		// A non-empty file confirms that the PNG was actually written.
		assertTrue(png.length() > 0);
	}
}
