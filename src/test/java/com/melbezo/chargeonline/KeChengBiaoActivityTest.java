/*
 * Checks the timetable screen: once the terms load, search shows the current week as seven weekday
 * rows, each holding its own list of lessons, and the next and previous buttons step the week
 * label by one. The day helper flattens a weekday row into one comparable line, and showWeek waits
 * for the label to change because each step is answered off the UI thread. Other tests cover
 * pressing buttons before any term exists and replies the screen cannot use.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class KeChengBiaoActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();

	private KeChengBiaoActivity kcb;

	// "星期二: 第3-4节 C语言程序设计 实验楼305" — the weekday row and its lessons as the screen shows them
	private String day(int index) {
		ListView days = (ListView) kcb.findViewById(R.id.listKcb);
		View row = days.getAdapter().getView(index, null, days);
		// Starts with the weekday label and a colon; a day without lessons stays as just that.
		StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.lblWeek)).getText() + ":");
		ListAdapter lessons = ((ListView) row.findViewById(R.id.listKcbItems)).getAdapter();
		for (int i = 0; i < lessons.getCount(); i++) {
			Map<?, ?> lesson = (Map<?, ?>) lessons.getItem(i);
			// Each lesson item is a map read by its "jie" and "ke" keys, appended with single
			// spaces.
			s.append(' ').append(lesson.get("jie")).append(' ').append(lesson.get("ke"));
		}
		return s.toString();
	}

	private void showWeek(int button, String label) throws Exception {
		TextView current = (TextView) kcb.findViewById(R.id.lblCurrent);
		kcb.findViewById(button).performClick();
		// Waiting on the label ties each step to its own reply being shown before the rows are
		// read.
		waitFor(() -> label.equals(current.getText().toString()));
	}

	@Test
	public void showsTheCurrentWeekThenStepsToTheNextAndPreviousWeeks() throws Exception {
		kcb = Robolectric.buildActivity(KeChengBiaoActivity.class, SchoolServerRule.student()).setup().get();
		Spinner terms = (Spinner) kcb.findViewById(R.id.spinnerTerm);
		waitFor(() -> terms.getAdapter() != null && terms.getAdapter().getCount() == 2);

		// week 0 asks for the current week; its label "第3周" is parsed to step from
		showWeek(R.id.btnsrh, "第3周");
		assertEquals(7, ((ListView) kcb.findViewById(R.id.listKcb)).getAdapter().getCount());
		assertEquals("星期一: 第1-2节 高等数学 A101", day(0));
		assertEquals("星期二: 第3-4节 C语言程序设计 实验楼305", day(1));
		assertEquals("星期四: 第5-6节 形势与政策 C110", day(3));
		// All seven rows appear even for days without lessons, as Sunday here.
		assertEquals("星期日:", day(6));

		showWeek(R.id.btnnext, "第4周");
		showWeek(R.id.btnnext, "第5周");
		assertEquals("星期四:", day(3));
		showWeek(R.id.btnprev, "第4周");
		showWeek(R.id.btnprev, "第3周");
		showWeek(R.id.btnprev, "第2周");
		// Week 5 drops Thursday's lesson and week 2 drops Tuesday's, so each step shows that
		// week's own schedule rather than the previous one.
		assertEquals("星期二:", day(1));
		assertEquals("星期四: 第5-6节 形势与政策 C110", day(3));
	}

	@Test
	public void searchingOrSteppingBeforeAnyTermIsLoadedAsksNothing() {
		SchoolServer.stop(); // the term list cannot be had
		kcb = Robolectric.buildActivity(KeChengBiaoActivity.class, SchoolServerRule.student()).setup().get();
		for (int button : new int[] { R.id.btnsrh, R.id.btnprev, R.id.btnnext })
			kcb.findViewById(button).performClick();
		// None of the three presses raised any dialog while no term was loaded.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anEmptyOrUnreadableScheduleEmptiesTheTimetable() throws Exception {
		kcb = Robolectric.buildActivity(KeChengBiaoActivity.class, SchoolServerRule.student()).setup().get();
		Spinner terms = (Spinner) kcb.findViewById(R.id.spinnerTerm);
		waitFor(() -> terms.getAdapter() != null && terms.getAdapter().getCount() == 2);
		showWeek(R.id.btnsrh, "第3周");
		ListView days = (ListView) kcb.findViewById(R.id.listKcb);
		// a reply without rows, then one whose row lacks the period key "2015-2016-1第3周"
		for (String reply : new String[] { "[]", "[{\"第3周\":\"第1-2节\",\"星期三\":\"高等数学\"}]" }) {
			// Hands the reply text to the screen's handler as message 2, so its parsing runs
			// without a server round trip.
			kcb.handler.obtainMessage(2, reply).sendToTarget();
			// Waiting on the view's count and then checking the adapter's shows both were emptied.
			waitFor(() -> days.getCount() == 0);
			assertEquals(0, days.getAdapter().getCount());
		}
	}
}
