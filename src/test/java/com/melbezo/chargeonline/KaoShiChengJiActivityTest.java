/*
 * Checks the exam-scores screen the same way as the exam schedule: the term spinner loads from the
 * server, a search fills three rows with course, score and credit, and with the server stopped
 * before startup a search leaves the list without an adapter. The row-text helper comes from
 * KaoShiAnPaiActivityTest.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.KaoShiAnPaiActivityTest.text;
import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class KaoShiChengJiActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	@Test
	public void listsTheScoresOfTheChosenTerm() throws Exception {
		KaoShiChengJiActivity scores = Robolectric.buildActivity(KaoShiChengJiActivity.class, SchoolServerRule.student()).setup().get();
		Spinner terms = (Spinner) scores.findViewById(R.id.spinnerTerm);
		// Waiting for both terms, not just an adapter, makes sure the spinner holds a selected
		// term before searching.
		waitFor(() -> terms.getAdapter() != null && terms.getAdapter().getCount() == 2);

		ListView list = (ListView) scores.findViewById(R.id.listKaoshichengji);
		scores.findViewById(R.id.btnsrh).performClick();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("高等数学", text(first, R.id.lblKecheng));
		assertEquals("88", text(first, R.id.lblChengJi));
		assertEquals("4", text(first, R.id.lblXueFen));
		// The third row's credit shows that fractional credits keep their decimal.
		assertEquals("3.5", text(list.getAdapter().getView(2, null, list), R.id.lblXueFen));
	}

	@Test
	public void searchingBeforeAnyTermIsLoadedAsksNothing() {
		SchoolServer.stop(); // the term list cannot be had
		KaoShiChengJiActivity a = Robolectric.buildActivity(KaoShiChengJiActivity.class, SchoolServerRule.student()).setup().get();
		a.findViewById(R.id.btnsrh).performClick();
		assertNull(((ListView) a.findViewById(R.id.listKaoshichengji)).getAdapter());
	}
}
