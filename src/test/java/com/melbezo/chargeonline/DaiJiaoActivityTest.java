/*
 * Robolectric tests of DaiJiaoActivity, which lists a student's unpaid fee items and keeps the
 * amount field equal to the sum of the selected ones. It then either sends those items to
 * BankActivity or has the server allocate a typed amount. The @Before method opens the screen for
 * the rule's student and waits for the list. The tests toggle rows with performItemClick and read
 * the amount text, the started Intent or the latest toast.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DaiJiaoActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();
	private DaiJiaoActivity a;
	private ListView list;
	private EditText money;

	@Before
	public void openWithAllUnpaidItems() throws Exception {
		a = Robolectric.buildActivity(DaiJiaoActivity.class, SchoolServerRule.student()).setup().get();
		list = (ListView) a.findViewById(R.id.listDaijiaoxiangmu);
		money = (EditText) a.findViewById(R.id.txtMoney);
		waitFor(() -> list.getAdapter() != null);
	}

	private void toggle(int position) {
		// Builds the row view and sends an item click for its position, the same path as a tap,
		// which flips that row's selection.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, Object>> paid(Intent bank) {
		return (ArrayList<HashMap<String, Object>>) bank.getSerializableExtra("pay");
	}

	@Test
	public void selectedItemsAreTotalledAndPaidInTheBankScreen() {
		assertEquals(3, list.getAdapter().getCount());
		// All three rows start selected, for a total of 4550.5. Deselecting the third leaves
		// 4200.0, shown as a double's text.
		assertEquals("4550.5", money.getText().toString());
		toggle(2);
		assertEquals("4200.0", money.getText().toString());

		a.findViewById(R.id.btnPay).performClick();
		Intent bank = shadowOf(a).getNextStartedActivity();
		assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("学费", bank.getStringExtra("productName"));
		assertEquals(SchoolServerRule.STUID, bank.getStringExtra("stuid"));
		assertEquals(SchoolServerRule.SCHOOL, bank.getStringExtra("schoolName"));
		// Only the two rows still selected travel to BankActivity under the pay extra, in list
		// order.
		assertEquals(2, paid(bank).size());
		assertEquals("1", paid(bank).get(0).get("ItemXh"));
		assertEquals("3000.00", paid(bank).get(0).get("ItemXf"));
		assertEquals("住宿费", paid(bank).get(1).get("ItemXm"));
	}

	@Test
	public void anotherAmountIsAllocatedByTheServerAndNoSelectionIsRefused() throws Exception {
		// Idling the main looper lets the text change settle before Pay is pressed. An amount that
		// differs from the selected total sends the request to the server instead of opening the
		// bank screen.
		money.setText("4300");
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnPay).performClick();
		// the new rows wait in the reply until the UI thread swaps them in
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		// Right after the reply the three old rows are still shown, because the swap waits for the
		// UI thread. waitFor then sees two rows totalling 4200.0 for the typed 4300, and no
		// activity has been started.
		assertEquals(3, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("4200.0", money.getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		money.setText("2999");
		// btnAuto with 2999 leaves an empty list and 0.0, after which Pay shows a toast and starts
		// nothing.
		a.findViewById(R.id.btnAuto).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("0.0", money.getText().toString());
		a.findViewById(R.id.btnPay).performClick();
		assertEquals("未选择任何缴费项目", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// a lone decimal point is no amount, like an empty field
		money.setText(".");
		a.findViewById(R.id.btnPay).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
