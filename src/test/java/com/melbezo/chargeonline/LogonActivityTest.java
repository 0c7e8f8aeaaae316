/*
 * Checks the logon screen against the school server: on start it offers a newer version in a
 * dialog, whose positive button opens the download with a view intent, and correct credentials
 * then start the menu with the student's id, school id and school name. A wrong password shows the
 * server's message as a toast and starts nothing.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	/**
	 * Fills both fields and presses the logon button; the reply is handled asynchronously, so
	 * callers wait afterwards.
	 */
	private static void logIn(LogonActivity logon, String user, String pass) {
		((EditText) logon.findViewById(R.id.txtUser)).setText(user);
		((EditText) logon.findViewById(R.id.txtPass)).setText(pass);
		logon.findViewById(R.id.btnLog).performClick();
	}

	@Test
	public void offersTheNewerVersionThenLogsInToTheMenuWithTheStudentsExtras() throws Exception {
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		// The version check runs in the background, so the dialog appears only after the looper
		// has run its reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(logon).peekNextStartedActivity() != null);
		Intent update = shadowOf(logon).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://127.0.0.1:8091/charge/download/chargeonline-1.1.apk", update.getDataString());

		logIn(logon, SchoolServerRule.STUID, SchoolServerRule.PASSWORD);
		waitFor(() -> shadowOf(logon).peekNextStartedActivity() != null);
		Intent menu = shadowOf(logon).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(SchoolServerRule.STUID, menu.getStringExtra("stuid"));
		assertEquals(SchoolServerRule.SID, menu.getStringExtra("sid"));
		assertEquals(SchoolServerRule.SCHOOL, menu.getStringExtra("schoolName"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLogon() throws Exception {
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logIn(logon, SchoolServerRule.STUID, "wrong");
		waitFor(() -> "学号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// getNextStartedActivity returns null here because the screen started nothing after the
		// failed logon.
		assertNull(shadowOf(logon).getNextStartedActivity());
	}
}
