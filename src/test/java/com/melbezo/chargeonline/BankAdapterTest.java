/*
 * Checks BankAdapter, the list adapter of payment channels with one selected row, on a bare
 * ListView with no activity. The first test passes in channel codes that include an unknown one
 * and a duplicate, then reads back the items, the selection and each row's check-mark drawable.
 * The second test reuses a row view as a list does on scroll and checks that the selection follows
 * the bound position, not the view.
 */
package com.melbezo.chargeonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankAdapterTest {
	private static int checkMark(View row) {
		// Identifies the check mark by the resource it was created from: dialog_checked on the
		// selected row and dialog_check on the others.
		return shadowOf(((ImageView) row.findViewById(R.id.imgCk)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsKnownChannelsOnceInItsOwnOrderAndSelectsTheTappedOne() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		BankAdapter adapter = new BankAdapter(list.getContext(),
				new ArrayList<String>(Arrays.asList("boc", "abc", "nosuch", "allinpay", "abc")));
		// Five codes give three rows: the unknown code is dropped, the duplicate appears once, and
		// rows follow the adapter's own order rather than the input order.
		assertEquals(3, adapter.getCount());
		String[] order = { "abc", "allinpay", "boc" };
		View[] rows = new View[order.length];
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], ((Map<?, ?>) adapter.getItem(i)).get("ItemPy"));
			rows[i] = adapter.getView(i, null, list);
		}
		// The first row is selected at the start. getSelBank with a code returns that code's
		// index, and 0 for an unknown code.
		assertEquals("abc", adapter.getSelBank());
		assertEquals(R.drawable.dialog_checked, checkMark(rows[0]));
		assertEquals(2, adapter.getSelBank("boc"));
		assertEquals(0, adapter.getSelBank("nosuch"));

		rows[2].findViewById(R.id.imgCk).performClick();
		assertEquals("boc", adapter.getSelBank());
		assertEquals(R.drawable.dialog_check, checkMark(rows[0]));
		assertEquals(R.drawable.dialog_checked, checkMark(rows[2]));
		// the bank's logo selects its row too
		rows[1].findViewById(R.id.imgBank).performClick();
		assertEquals(1, adapter.getSelBankIndex());
		assertEquals(R.drawable.dialog_checked, checkMark(rows[1]));
		assertEquals(R.drawable.dialog_check, checkMark(rows[2]));
	}

	@Test
	public void aRecycledRowSelectsAndShowsTheChannelItIsBoundTo() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		BankAdapter adapter = new BankAdapter(list.getContext(), new ArrayList<String>(Arrays.asList("abc", "allinpay", "boc")));
		View row = adapter.getView(0, null, list);
		View other = adapter.getView(1, null, list);
		// the first row scrolls away and comes back for the third channel
		assertSame(row, adapter.getView(2, row, list));
		row.findViewById(R.id.imgCk).performClick();
		assertEquals("boc", adapter.getSelBank());
		assertEquals(R.drawable.dialog_checked, checkMark(row));
		// rebinding keeps the chosen channel checked and no other
		adapter.getView(0, other, list);
		assertEquals(R.drawable.dialog_check, checkMark(other));
		adapter.getView(2, row, list);
		assertEquals(R.drawable.dialog_checked, checkMark(row));
	}
}
