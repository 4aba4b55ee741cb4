/*
 * Checks that each of the seven navigation tiles starts its own screen, in grid order, after a
 * parent login. It also checks that confirming the phone dialog starts a call Intent to the number
 * from the phone_tel string.
 */
package com.evronex.paterfamilias;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each navigation tile opens its screen; the phone button calls the service number. */
public class NavigationTest extends AppTestCase {
	@Test
	public void eachTileOpensItsScreen() {
		NavigationActivity navigation = loginAsParent();
		GridView grid = (GridView) navigation.findViewById(R.id.navGridView);
		Class<?>[] screens = {HomeworkActivity.class, AchievementActivity.class, HonourActivity.class,
				ClassRankActivity.class, MessageCenterActivity.class, AccountManagerActivity.class, SettingActivity.class};
		// The grid must hold exactly one tile per expected screen.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Tile position i corresponds to screens[i]. Each click is followed by taking the next
			// started activity from the navigation screen.
			grid.performItemClick(grid.getChildAt(i), i, i);
			@SuppressWarnings("unchecked")
			Activity screen = startNext(navigation, (Class<Activity>) screens[i]);
			assertEquals(screens[i], screen.getClass());
		}
	}

	@Test
	public void phoneButtonCallsServiceNumber() {
		// The phone button works without logging in.
		NavigationActivity navigation = start(NavigationActivity.class);
		click(navigation, R.id.phone_button);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's confirm handler run and start the call activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(navigation).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + string(R.string.phone_tel), call.getDataString());
	}
}
