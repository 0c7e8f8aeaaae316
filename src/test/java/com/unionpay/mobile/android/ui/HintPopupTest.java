/*
 * Checks that HintPopup can be dismissed before it has ever shown, shows the given text when shown
 * over a parent view, and closes when the first child of its content view is clicked.
 */
package com.unionpay.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintPopupTest {
	@Test
	public void showsTextAndCloseButtonDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		// Idling runs the pending layout work for parent before the popup is shown over it.
		shadowOf(Looper.getMainLooper()).idle();
		HintPopup hint = new HintPopup(activity, "CVN2");

		// Dismissing a popup that was never shown just leaves it not showing.
		hint.dismiss();
		assertFalse(hint.isShowing());

		hint.show(parent, "The 3 digits on the back of the card");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hint.isShowing());
		assertTrue(hint.textView.isShown());
		assertEquals("The 3 digits on the back of the card", hint.textView.getText().toString());
		ViewGroup content = (ViewGroup) hint.popup.getPopupWindow().getContentView();
		// The first child of the popup's content is the close control, and it must be visible.
		assertTrue(content.getChildAt(0).isShown());

		content.getChildAt(0).performClick();
		assertFalse(hint.isShowing());
	}
}
