/*
 * Checks that OptionListView builds one row per CardItem and fills each row's title and icon. It
 * also checks that only the outer corners of the first and last rows are rounded, and that taps
 * and delete taps reach its ItemActionListener with the row index.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.unionpay.mobile.android.model.CardItem;

@RunWith(RobolectricTestRunner.class)
public class OptionListViewTest {
	@Test
	public void rowsPerItemReportClickAndDeleteByIndex() {
		// Callbacks are recorded in arrival order, so both their kind and index can be checked.
		final List<String> events = new ArrayList<String>();
		List<CardItem> items = Arrays.asList(new CardItem(0, "Debit 6222"),
				new CardItem(1, "Credit 4367"), new CardItem(0, "Debit 6228"));
		OptionListView list = new OptionListView(RuntimeEnvironment.getApplication(), items,
				new OptionListView.ItemActionListener() {
					public void onItemDelete(int index) {
						events.add("delete " + index);
					}

					public void onItemClick(int index) {
						events.add("click " + index);
					}
				});
		// Only one drawable is given: the two type-0 rows show it and the type-1 row shows none.
		Drawable icon = new ColorDrawable(Color.GREEN);
		list.setDrawables(Collections.singletonList(icon));
		list.reload();
		// A second reload still gives three rows, so reloading rebuilds the rows rather than
		// adding more.
		list.reload();

		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			OptionItemView row = (OptionItemView) list.getChildAt(i);
			assertEquals(items.get(i).getName(), row.titleView.getText().toString());
			assertEquals(i == 1 ? null : icon, row.iconView.getDrawable());
		}
		// Radii run top-left, top-right, bottom-right, bottom-left: the first row rounds the top
		// corners, the last the bottom ones.
		float[] first = corners(list, 0);
		float[] last = corners(list, 2);
		// getCornerRadii holds an x and a y radius per corner, so indexes 0, 2, 4 and 6 are the x
		// radii of the four corners.
		assertTrue(first[0] > 0 && first[2] > 0 && first[4] == 0 && first[6] == 0);
		assertTrue(last[0] == 0 && last[2] == 0 && last[4] > 0 && last[6] > 0);

		list.getChildAt(1).performClick();
		((OptionItemView) list.getChildAt(2)).deleteView.performClick();
		assertEquals(Arrays.asList("click 1", "delete 2"), events);
	}

	private static float[] corners(OptionListView list, int row) {
		// getCurrent takes, from the row's background, the drawable for its current state.
		return ((GradientDrawable) list.getChildAt(row).getBackground().getCurrent()).getCornerRadii();
	}
}
