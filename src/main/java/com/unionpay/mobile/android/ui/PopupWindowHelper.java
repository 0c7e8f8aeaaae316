package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Holds a popup's content view, built by the provider at once so its owner can fill it before the
 * first show, and the PopupWindow that shows it, made on the first show (null until then).
 */
public final class PopupWindowHelper {
	public interface ViewProvider {
		View createView();
	}

	private final int offset;
	private final View contentView;
	private PopupWindow popupWindow = null;

	/**
	 * offset: pixels between the anchor's bottom and the popup.
	 */
	public PopupWindowHelper(int offset, ViewProvider provider) {
		this.offset = offset;
		this.contentView = provider.createView();
	}

	public final PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Shows the content as wide as the screen below parent; does nothing while it is showing.
	 */
	public final void show(View parent) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.showAsDropDown(parent, 0, offset);
	}
}
