/*
 * Checks the other-charges screen: its two items load from the server with a running total, a tap
 * on an item changes the total, and pay starts the bank screen with the chosen items as a
 * serializable list. The second test holds the server's lock while building the screen, so pay is
 * pressed while the items' reply is still queued.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class QiTaJiaoFeiActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	@Test
	@SuppressWarnings("unchecked")
	public void otherChargesAreTotalledAndPaidInTheBankScreen() throws Exception {
		QiTaJiaoFeiActivity a = Robolectric.buildActivity(QiTaJiaoFeiActivity.class, SchoolServerRule.student()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listDaijiaoxiangmu);
		EditText money = (EditText) a.findViewById(R.id.txtMoney);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The total starts at 75.0 for the two listed items.
		assertEquals("75.0", money.getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// After tapping the second row the total is 30.0, and only one item goes to the bank
		// screen below.
		assertEquals("30.0", money.getText().toString());

		a.findViewById(R.id.btnPay).performClick();
		Intent bank = shadowOf(a).getNextStartedActivity();
		assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("其他收费", bank.getStringExtra("productName"));
		assertEquals(SchoolServerRule.STUID, bank.getStringExtra("stuid"));
		ArrayList<HashMap<String, Object>> pay = (ArrayList<HashMap<String, Object>>) bank.getSerializableExtra("pay");
		assertEquals(1, pay.size());
		assertEquals("21", pay.get(0).get("ItemXh"));
		assertEquals("英语四级报名费", pay.get(0).get("ItemXm"));
		assertEquals("2015-10-20", pay.get(0).get("ItemJz"));
	}

	@Test
	public void payTappedBeforeTheItemsShowChoosesNothing() throws Exception {
		QiTaJiaoFeiActivity a;
		synchronized (SchoolServer.class) { // the items' reply waits until the screen is up
			a = Robolectric.buildActivity(QiTaJiaoFeiActivity.class, SchoolServerRule.student()).setup().get();
		}
		// Polls up to 500 times at 20 ms, about ten seconds, for the reply to sit in the handler's
		// queue as message 0; the main looper is never run, so it is not handled.
		for (int i = 0; i < 500 && !a.handler.hasMessages(0); i++)
			Thread.sleep(20);
		((EditText) a.findViewById(R.id.txtMoney)).setText("75");
		a.findViewById(R.id.btnPay).performClick();
		assertEquals("未选择任何缴费项目", ShadowToast.getTextOfLatestToast());
	}
}
