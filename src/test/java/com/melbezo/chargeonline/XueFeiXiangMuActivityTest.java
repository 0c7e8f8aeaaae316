/*
 * Opens the tuition-items screen and checks that the data's four items are listed, with the first
 * row's term, item name and sums each in its own view.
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
public class XueFeiXiangMuActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	@Test
	public void listsEachTuitionItemWithItsSums() throws Exception {
		XueFeiXiangMuActivity a = Robolectric.buildActivity(XueFeiXiangMuActivity.class, SchoolServerRule.student()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listXueFeiXiangmu);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2015-2016", ((TextView) row.findViewById(R.id.itemXueQi)).getText().toString());
		assertEquals("学费", ((TextView) row.findViewById(R.id.itemXiangMu)).getText().toString());
		assertEquals("4500.00", ((TextView) row.findViewById(R.id.itemYingShou)).getText().toString());
		assertEquals("500.00", ((TextView) row.findViewById(R.id.itemJianMian)).getText().toString());
		assertEquals("1000.00", ((TextView) row.findViewById(R.id.itemYiJiao)).getText().toString());
		// The row's sums agree: itemYingShou minus itemJianMian minus itemYiJiao gives
		// itemQianFei, 4500.00 - 500.00 - 1000.00 = 3000.00.
		assertEquals("3000.00", ((TextView) row.findViewById(R.id.itemQianFei)).getText().toString());
	}
}
