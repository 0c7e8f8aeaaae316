package com.mirolio.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.mirolio.pay.activity.MResource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	/** The payment screens open now, closed together when the payment ends or is left. */
	private static final List<Activity> activities = new LinkedList<Activity>();
	/** A mobile number's form: 1, then 3 to 9, then digits, eleven at most (length checked apart). */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{0,9}$");

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every payment screen added so far. */
	public static void exitActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** A short toast in the middle of the screen. */
	public static void ToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String GetNowDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** Asks the question of string resource msgId; confirming leaves the payment (all its screens). */
	public static void promptDialog(Activity activity, int msgId) {
		new AlertDialog.Builder(activity)
				.setMessage(msgId)
				.setPositiveButton(MResource.getIdByName(activity, "string", "pay_comfirm_msg"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								exitActivity();
							}
						})
				.setNegativeButton(MResource.getIdByName(activity, "string", "pay_cancel_msg"), null)
				.show();
	}

	/** Shows msg with one button that closes it. */
	public static void pwdErrorDialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(MResource.getIdByName(activity, "string", "pay_comfirm_msg"), null)
				.show();
	}

	/** x rounded half up to cents. */
	public static double accurateOperation(double x) {
		return new BigDecimal(Double.toString(x)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
