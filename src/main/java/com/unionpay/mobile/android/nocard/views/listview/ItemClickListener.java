/*
 * Reports a row click to the list's listener, passing the Integer position that the adapter stores
 * as the row tag; does nothing without a listener.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final OptionListView listView;

	ItemClickListener(OptionListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onClick(View view) {
		if (listView.listener != null) {
			listView.listener.onItemClick((Integer) view.getTag());
		}
	}
}
