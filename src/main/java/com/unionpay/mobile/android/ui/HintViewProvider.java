/*
 * Builds the hint content for PopupWindowHelper: a full-width RelativeLayout with a close button
 * pinned right and vertically centred, and scrolling text to its left. The button's size comes
 * from owner.buttonSize. The new TextView is stored back in owner.textView, which HintPopup.show
 * then writes to.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import android.graphics.drawable.Drawable;

import com.unionpay.mobile.android.global.GlobalConfig;
import com.unionpay.mobile.android.resource.ResourceLoader;

final class HintViewProvider implements PopupWindowHelper.ViewProvider {
	final int resourceId = ResourceLoader.CLOSE_BUTTON;
	final HintPopup owner;

	HintViewProvider(HintPopup owner) {
		this.owner = owner;
	}

	@Override
	public final View createView() {
		RelativeLayout contentView = new RelativeLayout(owner.context);
		contentView.setBackgroundColor(-503584328);
		ViewGroup.LayoutParams paramsForContentView = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(paramsForContentView);

		// When the loader returns no drawable, the platform delete icon is used instead.
		Drawable closeDrawable = ResourceLoader.getInstance(owner.context).getDrawable(
				resourceId);
		ImageView closeBtn = new ImageView(owner.context);
		// The button needs an id so the scroll view can be placed LEFT_OF it; its hashCode serves
		// as that id.
		closeBtn.setId(closeBtn.hashCode());
		if (null != closeDrawable) {
			closeBtn.setBackgroundDrawable(closeDrawable);
		} else {
			closeBtn.setBackgroundResource(android.R.drawable.ic_delete);
		}
		closeBtn.setOnClickListener(new CloseClickListener(owner));

		RelativeLayout.LayoutParams paramsForCloseBtn = new RelativeLayout.LayoutParams(
				owner.buttonSize, owner.buttonSize);
		paramsForCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramsForCloseBtn.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		contentView.addView(closeBtn, paramsForCloseBtn);

		// Each call replaces owner.textView, so show writes to the most recently built view.
		owner.textView = owner.createTextView();
		ScrollView scrollView = new ScrollView(owner.context);
		scrollView.addView(owner.textView);
		RelativeLayout.LayoutParams paramsForScrollView = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsForScrollView.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsForScrollView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Together with ALIGN_PARENT_LEFT, this makes the text span from the left margin up to the
		// button, so long text does not run under it.
		paramsForScrollView.addRule(RelativeLayout.LEFT_OF, closeBtn.getId());
		paramsForScrollView.leftMargin = GlobalConfig.leftMargin;
		contentView.addView(scrollView, paramsForScrollView);
		return contentView;
	}
}
