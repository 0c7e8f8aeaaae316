package com.mirolio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirolio.pay.activity.LzBankPayActivity;
import com.mirolio.pay.activity.MResource;
import com.mirolio.pay.activity.PayCheckNoteActivity;
import com.mirolio.pay.common.Common;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.pay.PayPlatform;

/** Starts the payment platform stand-in for each test; helpers to drive the payment screens. */
public abstract class PayTestBase {

	protected static final String PHONE = "13812345678";
	protected String httpUrl;

	@Before
	public void startPlatform() throws Exception {
		httpUrl = PayPlatform.url(PayPlatform.start(0));
		// as the cashier desk leaves them for the screens started after it
		Common.TESTPAYAPI = httpUrl;
		Common.SecretKey = PayPlatform.SECRET_KEY;
		Common.iv = PayPlatform.IV;
	}

	@After
	public void stopPlatform() {
		PayPlatform.billing = PayPlatform.UNPAID;
		PayPlatform.stop();
	}

	/** The bundle a merchant hands the cashier desk (as TestPayActivity builds it). */
	protected Bundle deskBundle(String... payTypes) {
		Bundle b = new Bundle();
		b.putString("totalFee", "12.50");
		b.putString("orderTransNo", "ORD-1001");
		b.putString("outTradeNo", "ORD-1001");
		b.putString("platTransNo", "PLT-1001");
		b.putString("bankName", "柳州银行");
		b.putString("pointRate", "100");
		b.putString("modeType", "01");
		b.putString("httpUrl", httpUrl);
		b.putStringArray("payTypeArray", payTypes);
		b.putString("SecretKey", PayPlatform.SECRET_KEY);
		b.putString("iv", PayPlatform.IV);
		return b;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
	}

	protected static int id(String type, String name) {
		return MResource.getIdByName(RuntimeEnvironment.getApplication(), type, name);
	}

	protected static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(id("string", name));
	}

	protected static <V extends View> V view(Activity a, String name) {
		return a.findViewById(id("id", name));
	}

	protected static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	protected static void type(Activity a, String name, String value) {
		((EditText) view(a, name)).setText(value);
	}

	protected static void click(Activity a, String name) {
		view(a, name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs main-thread work until cond holds, giving the platform's replies time to come. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no reply in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next screen a started, once it is started, checked to be of class next. */
	protected static Intent next(Activity a, Class<?> next) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Fills the card holder's form of a (LzBankPayActivity or SelfBankPayActivity) and submits it. */
	protected static void submitCard(Activity a, String bankno, String submit) {
		type(a, "pay_self_bankno_edt", bankno);
		type(a, "pay_self_name_edt", "张三");
		type(a, "pay_self_idcard_edt", "450202199001011234");
		type(a, "pay_self_phone_edt", PHONE);
		click(a, submit);
	}

	/** Bank card payment from LzBankPayActivity up to the code screen, whose intent it returns. */
	protected static Intent toCheckNote(Bundle extras) {
		LzBankPayActivity bank = start(LzBankPayActivity.class, extras);
		submitCard(bank, "6222020200112233445", "pay_activity_bank_pay_name_btn");
		return next(bank, PayCheckNoteActivity.class);
	}
}
