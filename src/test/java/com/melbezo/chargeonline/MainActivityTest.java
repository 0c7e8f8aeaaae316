/*
 * Opens the menu with student extras and checks that the grid shows one entry per
 * MainActivity.SCREENS element, and that tapping the last entry starts the timetable screen with
 * all three extras passed through unchanged.
 */
package com.melbezo.chargeonline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuEntryStartsItsScreenWithTheStudentsExtras() {
		Intent start = new Intent().putExtra("stuid", "S1").putExtra("sid", "1001").putExtra("schoolName", "一中");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(MainActivity.SCREENS.length, grid.getAdapter().getCount());

		int timetable = MainActivity.SCREENS.length - 1;
		// The last entry is clicked by position, with the same value as its id and no view.
		grid.performItemClick(null, timetable, timetable);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(KeChengBiaoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S1", next.getStringExtra("stuid"));
		assertEquals("1001", next.getStringExtra("sid"));
		assertEquals("一中", next.getStringExtra("schoolName"));
	}
}
