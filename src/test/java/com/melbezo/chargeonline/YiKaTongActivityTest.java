/*
 * Checks the YiKaTongActivity screen: it shows the balance from the server, and a top-up between 1
 * and 1000 asks the server about the card before opening the bank screen with the amount as it was
 * when pressed. Amounts of 0 and 1001 are refused at once with a toast and toPay stays false,
 * while an unknown card passes the bounds and gets the server's message.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YiKaTongActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	private YiKaTongActivity openCard() throws Exception {
		YiKaTongActivity card = Robolectric.buildActivity(YiKaTongActivity.class, SchoolServerRule.student()).setup().get();
		TextView balance = (TextView) card.findViewById(R.id.txtYuEr);
		// The balance text shows the first reply was handled, so each test starts after it.
		waitFor(() -> "85.50".equals(balance.getText().toString()));
		return card;
	}

	private static void topUp(YiKaTongActivity card, String sid, String money) {
		((EditText) card.findViewById(R.id.txtSid)).setText(sid);
		((EditText) card.findViewById(R.id.txtMoney)).setText(money);
		card.findViewById(R.id.btnPay).performClick();
	}

	@Test
	public void showsTheBalanceAndATopUpOfAThousandOpensTheBankScreen() throws Exception {
		YiKaTongActivity card = openCard();
		topUp(card, SchoolServerRule.SID, "1000");
		// edited before the balance reply: the amount checked at the press is paid
		((EditText) card.findViewById(R.id.txtMoney)).setText("5000");
		// The bank screen gets the amount captured at the press, so the later edit to 5000 does
		// not reach it.
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent bank = shadowOf(card).getNextStartedActivity();
		assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("充值", bank.getStringExtra("productName"));
		assertEquals("1000", bank.getStringExtra("money"));
		assertEquals(SchoolServerRule.SID, bank.getStringExtra("sid"));
		assertEquals(SchoolServerRule.STUID, bank.getStringExtra("stuid"));
	}

	@Test
	public void topUpIsRefusedOutsideOneToAThousandAndForAnUnknownCard() throws Exception {
		YiKaTongActivity card = openCard();
		for (String money : new String[] { "0", "1001" }) {
			topUp(card, SchoolServerRule.SID, money);
			assertEquals("充值金额在1元到1000元之间", ShadowToast.getTextOfLatestToast());
			// The bounds are inclusive: 0 is below 1 and 1001 above 1000, and both leave toPay
			// false.
			assertFalse(card.toPay);
		}
		// 1 is inside the bounds, so the card is asked for; an unknown one brings the server's message
		topUp(card, "999999", "1");
		// toPay is set as soon as the press passes the bounds, before the card's reply arrives.
		assertTrue(card.toPay);
		waitFor(() -> "未找到该一卡通账户".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(card).getNextStartedActivity());
	}
}
