/*
 * Opens the payment-details screen for the rule's student and waits until the background request
 * has filled the list. It then checks that the server's data yields three rows, and rebuilds the
 * third row through the adapter to check that each field lands in its own view, including both
 * receipt numbers.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JiaoFeiMingxiActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	@Test
	public void listsThePaymentDetails() throws Exception {
		JiaoFeiMingxiActivity a = Robolectric.buildActivity(JiaoFeiMingxiActivity.class, SchoolServerRule.student()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listJiaoFeiMingXi);
		// The adapter appears only once the reply has been handled, so waiting for it is how the
		// test waits on the request.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("2014-09-03 15:30:00", ((TextView) row.findViewById(R.id.itemRiqi)).getText().toString());
		assertEquals("2014-2015学费", ((TextView) row.findViewById(R.id.itemZhaiYao)).getText().toString());
		assertEquals("4500.00", ((TextView) row.findViewById(R.id.itemJiner)).getText().toString());
		assertEquals("现金", ((TextView) row.findViewById(R.id.itemFangShi)).getText().toString());
		assertEquals("0008120", ((TextView) row.findViewById(R.id.itemPiaoJu1)).getText().toString());
		assertEquals("0008121", ((TextView) row.findViewById(R.id.itemPiaoJu2)).getText().toString());
	}
}
