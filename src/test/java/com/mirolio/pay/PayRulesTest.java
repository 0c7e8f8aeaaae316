/*
 * Checks the rules the payment screens rest on, each against PayPlatform. Messages are AES-CBC
 * encrypted under the shared key and IV in both directions. Points go only in whole steps and no
 * further than the order needs. The card form and phone are checked before any request, and
 * platform retcodes decide between staying, failing and succeeding. A third wrong account password
 * locks paying, a failed request closes its dialog and reports it, and the code screens keep their
 * countdown and ask before back leaves. Common holds the key, IV and URL as static state shared by
 * every screen, so a test that changes them puts them back.
 */
package com.mirolio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.mirolio.pay.activity.LzBankPayActivity;
import com.mirolio.pay.activity.PayAccountIntegralActivity;
import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.activity.PayCheckNoteActivity;
import com.mirolio.pay.activity.PayFinishActivity;
import com.mirolio.pay.activity.PayInputCodeActivity;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.util.Utils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.pay.PayPlatform;

/** The rules the cashier desk's flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends PayTestBase {

	/**
	 * Builds an AES/CBC/PKCS5 cipher from the UTF-8 bytes of the platform's key and IV, the same
	 * values Common is set to. With it the test can open what the app sends and seal a reply the
	 * app must open.
	 */
	private static Cipher platformCipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(PayPlatform.SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(PayPlatform.IV.getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	@Test
	public void messagesAreEncryptedUnderThePlatformsKeyBothWays() throws Exception {
		Common.SecretKey = PayPlatform.SECRET_KEY;
		Common.iv = PayPlatform.IV;
		Bundle b = deskBundle();
		b.putString("msgCode", "123456");
		b.putString("seqid", "SEQ1");
		// The request goes out as msgName plus encryptData, the Base64 of the encrypted JSON
		// message.
		JSONObject sent = GetHeadMsg.GetCheckCardReqMsg("plugPayReqMsg", b, RuntimeEnvironment.getApplication());
		assertEquals("plugPayReqMsg", sent.getString("msgName"));
		String plain = new String(platformCipher(Cipher.DECRYPT_MODE)
				.doFinal(Base64.getDecoder().decode(sent.getString("encryptData"))), StandardCharsets.UTF_8);
		// Inside, the fields sit under the message name and then msgreq; payType comes out as
		// HXBankEasyPay although the bundle offers no pay types, while the fee and SMS code come
		// from the bundle.
		JSONObject req = new JSONObject(plain).getJSONObject("plugPayReqMsg").getJSONObject("msgreq");
		assertEquals("123456", req.getString("msgCode"));
		assertEquals("HXBankEasyPay", req.getString("payType"));
		assertEquals("12.50", req.getString("totalFee"));

		String reply = "{\"plugPayRspMsg\":{\"msgrsp\":{\"retcode\":\"0000\",\"retshow\":\"支付成功\"}}}";
		// The reply is built the way the platform sends it: plain JSON, encrypted and
		// Base64-encoded into encryptData.
		JSONObject received = new JSONObject().put("encryptData", Base64.getEncoder().encodeToString(
				platformCipher(Cipher.ENCRYPT_MODE).doFinal(reply.getBytes(StandardCharsets.UTF_8))));
		assertEquals(reply, UXUNMSGEncrypt.getInstance().decrypt(received));

		// Under another key, decrypt here returns the empty string rather than throwing, as it
		// does when encryptData is missing. The key is restored afterwards because Common is
		// static.
		Common.SecretKey = "AnotherKey#16abc";
		assertEquals("", UXUNMSGEncrypt.getInstance().decrypt(received));
		assertEquals("", UXUNMSGEncrypt.getInstance().decrypt(new JSONObject()));
		Common.SecretKey = PayPlatform.SECRET_KEY;
	}

	private static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pointsGoInStepsOfTheRateWithoutTrailingZerosAndNoMoreThanTheOrderNeeds() {
		Bundle b = deskBundle();
		// At rate 50 the step is the rate with its trailing zeros dropped, 5, and 12.50 yuan needs
		// at most 12.50 × 50 = 625 points.
		b.putString("pointRate", "50");
		b.putString("balanceA", "200.00");
		b.putString("integral", "5000");
		PayAccountIntegralActivity account = start(PayAccountIntegralActivity.class, b);
		View pay = view(account, "pay_activity_account_pay_btn");
		PayFlowsTest.usePoints(account, "23");
		// 23 is not a multiple of 5, so an alert explains why and the pay button is made
		// unclickable.
		assertEquals("输入的积分必须为5的整数倍", lastDialogMessage());
		assertFalse(pay.isClickable());
		PayFlowsTest.usePoints(account, "630"); // 12.50 元 at 50 takes 625 at most
		assertEquals("输入积分超出当前订单金额所需积分", lastDialogMessage());
		// 625 is a multiple of 5 and covers the whole amount, so paying is enabled again and 0.0
		// is left.
		PayFlowsTest.usePoints(account, "625");
		assertTrue(pay.isClickable());
		assertEquals("0.0元", text(account, "pay_self_ordersum_tv"));
		// 25 points at 50 per yuan take 0.50 off: 12.50 − 0.50 = 12.0, printed as a double.
		PayFlowsTest.usePoints(account, "25");
		assertEquals("12.0元", text(account, "pay_self_ordersum_tv"));
		PayFlowsTest.usePoints(account, ""); // no points after all
		// With the field empty, the original amount string returns with both decimals.
		assertEquals("12.50元", text(account, "pay_self_ordersum_tv"));
		// paid while the points field keeps the focus: checked all the same, and not paid
		view(account, "pay_activity_account_use_integral_et").requestFocus();
		type(account, "pay_activity_account_use_integral_et", "23");
		type(account, "pay_activity_account_pay_password_et", "123456");
		click(account, "pay_activity_account_pay_btn");
		assertEquals("输入的积分必须为5的整数倍", lastDialogMessage());
		// The alert is still the latest dialog of any kind, so no progress dialog for a payment
		// request opened after it.
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());

		// At rate 120, dropping the trailing zero leaves a step of 12, so 30 is rejected.
		b.putString("pointRate", "120");
		PayFlowsTest.usePoints(start(PayAccountIntegralActivity.class, b), "30");
		assertEquals("输入的积分必须为12的整数倍", lastDialogMessage());
		// 12.5 − 35/12 = 12.5 − 2.9166… = 9.5833…, which accurateOperation brings to exactly 9.58,
		// as the zero delta demands.
		assertEquals(9.58, Utils.accurateOperation(12.5 - 35 / 12.0), 0);
	}

	@Test
	public void cardFormChecksEachFieldAndThePhone() {
		// isMobileNO checks only the form: 1381234 passes though it is short, while an
		// eleven-digit number starting 12, twelve digits or a letter fail.
		assertTrue(Utils.isMobileNO(PHONE));
		assertTrue(Utils.isMobileNO("1381234")); // form right, too short: told apart below
		assertFalse(Utils.isMobileNO("12812345678"));
		assertFalse(Utils.isMobileNO("138123456789"));
		assertFalse(Utils.isMobileNO("1381234567a"));

		LzBankPayActivity bank = start(LzBankPayActivity.class, deskBundle());
		// Each row fills bank number, name, ID number and phone, then names the string resource
		// its toast must show. The rows cover each empty field in form order, a 14-character ID
		// number, a phone of the wrong form, and a phone of the right form that is too short.
		String[][] cases = {
				{ "", "张三", "450202199001011234", PHONE, "pay_input_bank_null" },
				{ "6222020200112233445", "", "450202199001011234", PHONE, "pay_input_name_null" },
				{ "6222020200112233445", "张三", "", PHONE, "pay_input_id_card_null" },
				{ "6222020200112233445", "张三", "450202199001011234", "", "pay_input_bank_phone_null" },
				{ "6222020200112233445", "张三", "45020219900101", PHONE, "pay_id_card_form_length_error" },
				{ "6222020200112233445", "张三", "450202199001011234", "12812345678", "pay_phone_form_error" },
				{ "6222020200112233445", "张三", "450202199001011234", "1381234", "pay_phone_form_length_error" } };
		for (String[] c : cases) {
			type(bank, "pay_self_bankno_edt", c[0]);
			type(bank, "pay_self_name_edt", c[1]);
			type(bank, "pay_self_idcard_edt", c[2]);
			type(bank, "pay_self_phone_edt", c[3]);
			click(bank, "pay_activity_bank_pay_name_btn");
			// The row's resource name serves as the assertion message, so a failure names its
			// case.
			assertEquals(c[4], string(c[4]), ShadowToast.getTextOfLatestToast());
		}
		// No row got past the form, so no screen was started.
		assertNull(shadowOf(bank).getNextStartedActivity());
	}

	@Test
	public void cardRetcodesDecideWhereThePaymentGoes() {
		// a card number the platform refuses: its retshow, and the form stays
		LzBankPayActivity bank = start(LzBankPayActivity.class, deskBundle());
		// The platform refuses this card number; its retshow text is what the toast shows.
		submitCard(bank, "622202", "pay_activity_bank_pay_name_btn");
		waitFor(() -> "银行卡号有误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(bank).getNextStartedActivity());

		// a wrong code: failure view with the platform's reason
		PayCheckNoteActivity note = start(PayCheckNoteActivity.class, toCheckNote(deskBundle()));
		// Picks a code certain to differ from the one the platform issued.
		type(note, "pay_input_code_edt", "000000".equals(PayPlatform.lastCode(PHONE)) ? "111111" : "000000");
		click(note, "pay_self_pay_ok");
		Bundle failed = next(note, PayFinishActivity.class).getExtras();
		// A wrong code still reaches the finish screen, marked isSuc 2 with the platform's
		// message.
		assertEquals("2", failed.getString("isSuc"));
		assertEquals("验证码错误", failed.getString("paymsg"));

		// "0000" (the billing set to pay by this test): success view
		PayPlatform.billing = (payType, orderNo, amount) -> "ORD-1001".equals(orderNo);
		note = start(PayCheckNoteActivity.class, toCheckNote(deskBundle()));
		type(note, "pay_input_code_edt", PayPlatform.lastCode(PHONE));
		click(note, "pay_self_pay_ok");
		PayFinishActivity finish = start(PayFinishActivity.class, next(note, PayFinishActivity.class));
		assertEquals(View.VISIBLE, view(finish, "self_pay_result_suc_linlay").getVisibility());
	}

	@Test
	public void accountRetcodesShowTheReasonAndTheThirdFailureLocksPaying() {
		// the balance query needs the platform transaction
		Bundle noTrans = deskBundle("HXAccountBalancePay");
		// Without platTransNo, choosing the account way ends in a toast and no account screen
		// starts.
		noTrans.remove("platTransNo");
		PayCashierDeskActivity desk = start(PayCashierDeskActivity.class, noTrans);
		click(desk, "pay_cashier_desk_pay_unionpay_ll3");
		click(desk, "pay_cashier_desk_pay_btn");
		waitFor(() -> "缺少平台流水号".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(desk).getNextStartedActivity());

		Bundle b = deskBundle();
		b.putString("balanceA", "200.00");
		b.putString("integral", "5000");
		PayAccountIntegralActivity account = start(PayAccountIntegralActivity.class, b);
		// An empty password is stopped by a toast before any request.
		click(account, "pay_activity_account_pay_btn");
		assertEquals(string("pay_password_null"), ShadowToast.getTextOfLatestToast());
		type(account, "pay_activity_account_pay_password_et", "654321");
		for (int i = 1; i <= 3; i++) {
			// The previous alert is kept so the wait below ends only when a new alert appears, not
			// on the one from the round before.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			click(account, "pay_activity_account_pay_btn");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			assertEquals("支付密码错误", lastDialogMessage());
			// The button stays clickable after the first and second wrong password and is disabled
			// after the third.
			assertEquals(i < 3, view(account, "pay_activity_account_pay_btn").isClickable());
		}
	}

	/** The request failed: its progress dialog is closed and the failure told. */
	private static void failureTold() {
		// ShadowDialog keeps the last dialog shown, here the request's progress dialog, so its
		// closing means the request has ended.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(string("pay_failure"), ShadowToast.getTextOfLatestToast());
		// Clearing toasts keeps the next check from passing on this one.
		ShadowToast.reset();
	}

	@Test
	public void aFailedRequestClosesItsDialogSaysSoAndLeavesTheCodeButtonFree() {
		// The code screen is reached while the platform still runs; stopping it afterwards makes
		// every later request fail.
		PayCheckNoteActivity note = start(PayCheckNoteActivity.class, toCheckNote(deskBundle()));
		PayPlatform.stop();
		submitCard(start(LzBankPayActivity.class, deskBundle()), "6222020200112233445", "pay_activity_bank_pay_name_btn");
		failureTold();
		View codeBtn = view(note, "pay_self_pay_code");
		click(note, "pay_self_pay_code");
		failureTold();
		click(note, "pay_self_pay_ok"); // no code: the countdown runs on to its end
		assertEquals(string("pay_input_code_null"), ShadowToast.getTextOfLatestToast());
		// 61 seconds reaches past the countdown the code request started, after which the button
		// is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(codeBtn.isClickable());
		click(note, "pay_self_pay_code");
		failureTold();
		type(note, "pay_input_code_edt", "123456");
		click(note, "pay_self_pay_ok");
		failureTold();
		// A failed payment request leaves the code button usable.
		assertTrue(codeBtn.isClickable());
	}

	@Test
	public void theCodeScreensKeepTheirCountdownOnAnEmptyCodeAndAskBeforeBackLeaves() {
		// The code screen is started from the desk bundle alone, with no card check before it.
		PayInputCodeActivity code = start(PayInputCodeActivity.class, deskBundle());
		click(code, "pay_self_pay_ok");
		assertEquals(string("pay_input_code_null"), ShadowToast.getTextOfLatestToast());
		// An empty code leaves the countdown running, and the button is freed once it ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(view(code, "pay_self_pay_code").isClickable());
		for (Activity a : new Activity[] { code, start(PayCheckNoteActivity.class, deskBundle()) }) {
			// A full back press, key down then up, on each code screen opens a confirm dialog
			// instead of closing the screen.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(string("pay_is_cancel"), lastDialogMessage());
			assertFalse(a.isFinishing());
		}
	}
}
