/*
 * Drives each payment flow through the real screens with Robolectric. A screen is started from a
 * bundle or from the intent the previous screen launched, its views are read and clicked by
 * resource name, and the next started intent is taken as the hand-off. Replies come from
 * PayPlatform, which PayTestBase starts before each test. Its billing rule decides whether a
 * charge goes through and is put back to UNPAID after each test, so tests that expect a paid
 * result set billing first. Results from screens started for a result are handed back to the
 * caller with receiveResult.
 */
package com.mirolio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.mirolio.pay.activity.LzBankPayActivity;
import com.mirolio.pay.activity.OptionPayActivity;
import com.mirolio.pay.activity.OrderOptionPayActivity;
import com.mirolio.pay.activity.PayAccountIntegralActivity;
import com.mirolio.pay.activity.PayCashierDeskActivity;
import com.mirolio.pay.activity.PayCheckNoteActivity;
import com.mirolio.pay.activity.PayFinishActivity;
import com.mirolio.pay.activity.PayInputCodeActivity;
import com.mirolio.pay.activity.SelfBankPayActivity;
import com.mirolio.pay.util.DownLoadDialog;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.pay.PayPlatform;

/** The cashier desk's flows (JOBS 15 to 17) through the real screens and the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowsTest extends PayTestBase {

	/** The UnionPay plugin stand-in answers for the transaction the platform gave; unpaid. */
	private static void pluginAnswers(Activity caller) {
		// Takes the intent the caller launched for the UnionPay plugin; its tn extra must be the
		// 20-digit transaction number the platform issued.
		Intent plugin = next(caller, PayActivity.class);
		assertTrue(plugin.getStringExtra("tn").matches("\\d{20}"));
		// Robolectric does not pass results between screens on its own, so the plugin screen is
		// started by hand and its result code and intent are fed back to the caller, which then
		// shows the failure toast and closes.
		PayActivity pay = start(PayActivity.class, plugin);
		shadowOf(caller).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(caller.isFinishing());
	}

	@Test
	public void cashierDeskShowsItsWaysAndPaysByUnionPay() {
		// With three pay types offered, only the rows for those types show: ll1, the WeChat row,
		// stays gone while ll3, the account row, is visible.
		PayCashierDeskActivity desk = start(PayCashierDeskActivity.class,
				deskBundle("HXUPPay", "HXBankEasyPay", "HXAccountBalancePay"));
		assertEquals("ORD-1001", text(desk, "pay_self_pay_orderno_tv"));
		assertEquals("12.50元", text(desk, "pay_self_pay_ordersum_tv"));
		assertEquals(View.GONE, view(desk, "pay_cashier_desk_pay_unionpay_ll1").getVisibility());
		assertEquals(View.VISIBLE, view(desk, "pay_cashier_desk_pay_unionpay_ll3").getVisibility());
		// Choosing the UnionPay row and then pressing pay asks the platform for a transaction
		// number and launches the plugin.
		click(desk, "pay_cashier_desk_pay_unionpay_ll");
		click(desk, "pay_cashier_desk_pay_btn");
		pluginAnswers(desk);
	}

	@Test
	public void cashierDeskHandsWeChatThePrepayOrder() {
		PayCashierDeskActivity desk = start(PayCashierDeskActivity.class, deskBundle("HXWeChatPay"));
		click(desk, "pay_cashier_desk_pay_unionpay_ll1");
		click(desk, "pay_cashier_desk_pay_btn");
		// The WeChat request runs behind a progress dialog; once the dialog has closed, the
		// platform's reply has been handled.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDialog);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the prepay id is the platform's number, and the request was signed (the WeChat stand-in takes nothing)
		assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.matches("prepay_id：\\d{20}")));
		assertTrue(ShadowLog.getLogsForTag("orion").stream().anyMatch(l -> l.msg.matches("[0-9A-F]{32}")));
		assertFalse(desk.isFinishing());
	}

	@Test
	public void cashierDeskPaysByBankCardWithTheSmsCode() {
		PayCashierDeskActivity desk = start(PayCashierDeskActivity.class, deskBundle("HXBankEasyPay"));
		click(desk, "pay_cashier_desk_pay_unionpay_ll2");
		click(desk, "pay_cashier_desk_pay_btn");
		// The bank card screen puts the platform transaction number PLT-1001 in its order number
		// field, not the merchant's ORD-1001.
		LzBankPayActivity bank = start(LzBankPayActivity.class, next(desk, LzBankPayActivity.class));
		assertEquals("PLT-1001", text(bank, "pay_self_pay_orderno_tv"));
		submitCard(bank, "6222020200112233445", "pay_activity_bank_pay_name_btn");
		// The card check keeps a progress dialog open until the platform answers; it is closed by
		// the time the code screen starts.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDialog);
		PayCheckNoteActivity note = start(PayCheckNoteActivity.class, next(bank, PayCheckNoteActivity.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("12.50元", text(note, "pa_input_code_price"));
		// lastCode gives the SMS code the platform issued for this phone, so the code check passes
		// and only the charge itself fails.
		type(note, "pay_input_code_edt", PayPlatform.lastCode(PHONE));
		click(note, "pay_self_pay_ok");
		Bundle result = next(note, PayFinishActivity.class).getExtras();
		// isSuc 2 marks a failure: billing is still UNPAID, and paymsg carries the platform's
		// reason.
		assertEquals("2", result.getString("isSuc"));
		assertEquals("订单未支付：扣款未完成", result.getString("paymsg"));
		PayFinishActivity finish = start(PayFinishActivity.class, result);
		assertEquals(View.VISIBLE, view(finish, "self_pay_result_error_linlay").getVisibility());
		assertEquals("12.50元", text(finish, "pay_finish_price"));
		// The finish screen goes back to showing the merchant's order number.
		assertEquals("ORD-1001", text(finish, "pay_finish_ordernotv"));
		assertEquals("订单未支付：扣款未完成", text(finish, "pay_finish_error_msg"));
	}

	@Test
	public void cashierDeskPaysFromTheAccountWithPoints() {
		PayCashierDeskActivity desk = start(PayCashierDeskActivity.class, deskBundle("HXAccountBalancePay"));
		click(desk, "pay_cashier_desk_pay_unionpay_ll3");
		click(desk, "pay_cashier_desk_pay_btn");
		PayAccountIntegralActivity account = start(PayAccountIntegralActivity.class,
				next(desk, PayAccountIntegralActivity.class));
		// Balance and points come from the platform's account query made by the desk; deskBundle
		// carries neither.
		assertEquals("200.00元", text(account, "pay_self_pay_amounts_tv"));
		assertEquals("5000积分", text(account, "pay_activity_account_usable_integral_tv"));
		usePoints(account, "300");
		// At rate 100, 300 points cover 3.00 yuan: 12.50 − 3.00 = 9.5, printed as a double without
		// a second decimal.
		assertEquals("9.5元", text(account, "pay_self_ordersum_tv"));
		type(account, "pay_activity_account_pay_password_et", "123456");
		click(account, "pay_activity_account_pay_btn");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The first attempt meets UNPAID billing, so the reason appears in an alert and the screen
		// stays open.
		assertEquals("订单未支付：扣款未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Billing now pays only at exactly 12.50, so the charge is sent with the order's full fee
		// rather than the 9.5 left after points.
		PayPlatform.billing = (payType, orderNo, amount) -> amount.compareTo(new BigDecimal("12.50")) == 0;
		click(account, "pay_activity_account_pay_btn");
		Bundle result = next(account, PayFinishActivity.class).getExtras();
		assertEquals("1", result.getString("isSuc"));
		// The points used travel on to the finish screen as payTotalPoint.
		assertEquals("300", result.getString("payTotalPoint"));
	}

	/** Types points and leaves the field, which is when the screen checks them. */
	static void usePoints(PayAccountIntegralActivity account, String points) {
		type(account, "pay_activity_account_use_integral_et", points);
		// Focusing the points field and then the password field makes the points field lose focus,
		// which runs its check; idling the main looper then lets the resulting alert or amount
		// update take place.
		view(account, "pay_activity_account_use_integral_et").requestFocus();
		view(account, "pay_activity_account_pay_password_et").requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the order screen in mode 01 and picks way from the option list (0 gives quick pay, 1
	 * UnionPay, as the label check shows). It then presses OK and returns the order screen, whose
	 * next started intent begins the chosen flow.
	 */
	private OrderOptionPayActivity orderOption(int way) {
		Bundle b = new Bundle();
		b.putString("title", "快捷支付");
		b.putString("totalFee", "12.50");
		b.putString("outTradeNo", "ORD-2001");
		b.putString("appName", "缴费通");
		b.putString("bankName", "柳州银行");
		b.putString("mode", "01");
		b.putString("modeType", "01");
		b.putString("httpUrl", httpUrl);
		OrderOptionPayActivity order = start(OrderOptionPayActivity.class, b);
		assertEquals("12.50元", text(order, "pay_option_sum_tv"));
		click(order, "pay_option_layout");
		Intent pick = next(order, OptionPayActivity.class);
		OptionPayActivity options = start(OptionPayActivity.class, pick);
		ListView list = view(options, "pay_opton_listv");
		// performItemClick at position way selects that row; the list screen sets its result,
		// which is then handed back to the order screen by hand.
		list.performItemClick(null, way, way);
		shadowOf(order).receiveResult(pick, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		assertEquals(way == 0 ? "快捷支付" : "银联支付", text(order, "pay_option_tv"));
		click(order, "pay_option_ok_btn");
		return order;
	}

	@Test
	public void orderOptionPaysByCardWithTheSmsCode() {
		OrderOptionPayActivity order = orderOption(0);
		// Way 0 leads to SelfBankPayActivity, which shows the merchant's order number.
		SelfBankPayActivity bank = start(SelfBankPayActivity.class, next(order, SelfBankPayActivity.class));
		assertEquals("ORD-2001", text(bank, "pay_self_pay_orderno_tv"));
		submitCard(bank, "6222020200112233445", "pay_self_pay_submit");
		PayInputCodeActivity code = start(PayInputCodeActivity.class, next(bank, PayInputCodeActivity.class));
		assertEquals("柳州银行", text(code, "pay_input_code_bankname"));
		type(code, "pay_input_code_edt", PayPlatform.lastCode(PHONE));
		// Billing pays only this order at 12.50; compareTo ignores scale, so 12.5 and 12.50 both
		// match.
		PayPlatform.billing = (payType, orderNo, amount) -> "ORD-2001".equals(orderNo)
				&& amount.compareTo(new BigDecimal("12.50")) == 0;
		click(code, "pay_self_pay_ok");
		Bundle result = next(code, PayFinishActivity.class).getExtras();
		assertEquals("支付成功", result.getString("paymsg"));
		assertEquals("1", result.getString("isSuc"));
		// The order number and fee given to the order screen reach the finish screen unchanged.
		assertEquals("ORD-2001", result.getString("outTradeNo"));
		assertEquals("12.50", result.getString("totalFee"));
	}

	@Test
	public void orderOptionPaysByUnionPay() {
		// Way 1 launches the UnionPay plugin straight from the order screen.
		pluginAnswers(orderOption(1));
	}

	@Test
	public void payFinishShowsSuccessCountsDownAndLeaves() {
		Bundle b = new Bundle();
		b.putString("isSuc", "1");
		b.putString("paymsg", "支付成功");
		b.putString("totalFee", "12.50");
		b.putString("outTradeNo", "ORD-3001");
		b.putString("intent", "com.melbezo.chargeonline.PAID");
		PayFinishActivity finish = start(PayFinishActivity.class, b);
		assertEquals(View.VISIBLE, view(finish, "self_pay_result_suc_linlay").getVisibility());
		assertEquals(View.GONE, view(finish, "self_pay_result_error_linlay").getVisibility());
		assertEquals("ORD-3001", text(finish, "pay_finish_ordernotv"));
		// After one second the countdown text reads 9 or 8 seconds, depending on where its ticks
		// fall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(finish, "self_suc_countdown_tv").matches("在[89]秒后自动跳转至商户..."));
		// Eleven seconds in, the countdown has run out: the screen starts an intent with the
		// action from the intent extra and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("com.melbezo.chargeonline.PAID", shadowOf(finish).getNextStartedActivity().getAction());
		assertTrue(finish.isFinishing());

		// leaving by the button stops the countdown: the merchant's screen starts once
		PayFinishActivity left = start(PayFinishActivity.class, b);
		click(left, "self_pay_go_main_btn");
		assertEquals("com.melbezo.chargeonline.PAID", shadowOf(left).getNextStartedActivity().getAction());
		// Once the button has been used, the countdown starts nothing more when its time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(null, shadowOf(left).getNextStartedActivity());

		// Without an intent extra, the button only closes the screen.
		b.remove("intent");
		PayFinishActivity other = start(PayFinishActivity.class, b);
		click(other, "self_pay_go_main_btn");
		assertTrue(other.isFinishing());
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}
}
