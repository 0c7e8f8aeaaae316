/*
 * Robolectric test that GeRenXinXiActivity fills its profile labels from the school server for the
 * rule's student. It waits until lbldaikuan reads 0.00, then compares the text of every label
 * exactly.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeRenXinXiActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStudentsProfileAndFeeTotals() throws Exception {
		GeRenXinXiActivity a = Robolectric.buildActivity(GeRenXinXiActivity.class, SchoolServerRule.student()).setup().get();
		waitFor(() -> "0.00".equals(text(a, R.id.lbldaikuan)));
		assertEquals("张三", text(a, R.id.lblUserName));
		assertEquals("100101", text(a, R.id.lblSid));
		assertEquals("计应1501", text(a, R.id.lblBanji));
		// 10550.50 minus 5500.00 gives 4550.50, the lblQianKuan value, which matches the 4550.5
		// unpaid total in DaiJiaoActivityTest.
		assertEquals("10550.50", text(a, R.id.lblYingshou));
		assertEquals("5500.00", text(a, R.id.lblYijiao));
		assertEquals("4550.50", text(a, R.id.lblQianKuan));
		assertEquals("6228480012345678901", text(a, R.id.lblYinhang));
	}
}
