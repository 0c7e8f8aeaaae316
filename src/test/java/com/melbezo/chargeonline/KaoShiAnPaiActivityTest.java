/*
 * Checks the exam-schedule screen: the term spinner fills from the server, a search lists the
 * chosen term's exams, and picking a term without exams clears the list. The second test stops the
 * server so no terms load and shows that a search then sets no adapter at all. The static text
 * helper is shared with the scores test.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class KaoShiAnPaiActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheExamsOfTheChosenTerm() throws Exception {
		KaoShiAnPaiActivity exams = Robolectric.buildActivity(KaoShiAnPaiActivity.class, SchoolServerRule.student()).setup().get();
		Spinner terms = (Spinner) exams.findViewById(R.id.spinnerTerm);
		waitFor(() -> terms.getAdapter() != null);
		// The data has two terms and the first is selected by default.
		assertEquals(2, terms.getAdapter().getCount());
		assertEquals("2015-2016-1", terms.getSelectedItem());

		ListView list = (ListView) exams.findViewById(R.id.listKaoshianpai);
		exams.findViewById(R.id.btnsrh).performClick();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("高等数学", text(first, R.id.lblKc));
		assertEquals("2016-01-11 09:00-11:00", text(first, R.id.lblSj));
		assertEquals("A101", text(first, R.id.lbldd));
		assertEquals("实验楼305", text(list.getAdapter().getView(2, null, list), R.id.lbldd));

		// a term without exams empties the list instead of keeping the previous term's rows
		terms.setSelection(1);
		exams.findViewById(R.id.btnsrh).performClick();
		// A count of zero, rather than a null adapter, shows the list was reset by the empty
		// reply.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void searchingBeforeAnyTermIsLoadedAsksNothing() {
		SchoolServer.stop(); // the term list cannot be had
		KaoShiAnPaiActivity a = Robolectric.buildActivity(KaoShiAnPaiActivity.class, SchoolServerRule.student()).setup().get();
		a.findViewById(R.id.btnsrh).performClick();
		// With no term to search, the list never gets an adapter.
		assertNull(((ListView) a.findViewById(R.id.listKaoshianpai)).getAdapter());
	}
}
