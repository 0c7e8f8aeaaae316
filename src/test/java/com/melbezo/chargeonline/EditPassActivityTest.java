/*
 * Robolectric tests of EditPassActivity's password form: fill the old, new and confirm fields,
 * click the button, and observe toasts. The success case proves the change by logging in with the
 * new password through HttpUtil and ResultJson. The refusal cases check each local rule and that
 * no server request followed.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPassActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	/**
	 * Sets all three fields and clicks, as one user action. Local refusals show their toast at
	 * once, while server answers arrive later.
	 */
	private static void change(EditPassActivity edit, String old, String npass, String confirm) {
		((EditText) edit.findViewById(R.id.txtOld)).setText(old);
		((EditText) edit.findViewById(R.id.txtNew)).setText(npass);
		((EditText) edit.findViewById(R.id.txtConfire)).setText(confirm);
		edit.findViewById(R.id.btnEditPass).performClick();
	}

	@Test
	public void changesThePasswordForTheNextLogin() throws Exception {
		EditPassActivity edit = Robolectric.buildActivity(EditPassActivity.class, SchoolServerRule.student()).setup().get();
		change(edit, SchoolServerRule.PASSWORD, "abc789", "abc789");
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// the next login, as LogonActivity sends it
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("studentid", SchoolServerRule.STUID);
		login.put("password", "abc789");
		// A result of 0 in the login answer is what the test treats as success.
		assertEquals(0, ResultJson.checkResult(HttpUtil.submitPostData("login", login)).getResult());
	}

	@Test
	public void emptyFieldsAndAMismatchAreRefusedWithoutARequest() throws Exception {
		EditPassActivity edit = Robolectric.buildActivity(EditPassActivity.class, SchoolServerRule.student()).setup().get();
		String p = SchoolServerRule.PASSWORD;
		// Each row holds old, new and confirm values and the expected toast. Checks run in field
		// order, so an empty old password is reported even though new and confirm agree.
		String[][] cases = { { "", "n1", "n1", "请输入原密码" }, { p, "", "n1", "请输入新密码" },
				{ p, "n1", "", "请输入确认密码" }, { p, "n1", "n2", "新密码与确认密码不一致" } };
		for (String[] c : cases) {
			change(edit, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// a request would add the server's answer as one more toast
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cases.length, ShadowToast.shownToastCount());
	}
}
