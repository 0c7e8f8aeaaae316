/*
 * Forwards a delete click to the list's listener, using the clicked view's tag cast to Integer as
 * the position; does nothing without a listener.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	final OptionListView listView;

	DeleteClickListener(OptionListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onClick(View view) {
		if (listView.listener != null) {
			listView.listener.onItemDelete((Integer) view.getTag());
		}
	}
}
