/*
 * Listens for clicks and dismisses the HintPopup it was built with.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final HintPopup owner;

	CloseClickListener(HintPopup owner) {
		this.owner = owner;
	}

	/**
	 * The close button dismisses its popup.
	 */
	@Override
	public final void onClick(View view) {
		owner.dismiss();
	}
}
