package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.GlobalConfig;

/**
 * One row of OptionListView: the item's icon, its title, a mark that shows normal or selected with
 * the row's selected state, and a delete control at the right. Icon and mark are hidden when they
 * have no drawable.
 */
public final class OptionItemView extends LinearLayout {
	final ImageView iconView;
	final TextView titleView;
	final ImageView markView;
	final ImageView deleteView;

	public OptionItemView(Context context, Drawable normal, Drawable icon,
			Drawable selected) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		iconView.setVisibility(icon == null ? GONE : VISIBLE);
		LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		iconParams.leftMargin = GlobalConfig.leftMargin;
		addView(iconView, iconParams);

		titleView = new TextView(context);
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
		titleParams.leftMargin = GlobalConfig.leftMargin;
		addView(titleView, titleParams);

		markView = new ImageView(context);
		StateListDrawable mark = new StateListDrawable();
		if (selected != null) {
			mark.addState(new int[] { android.R.attr.state_selected }, selected);
		}
		if (normal != null) {
			mark.addState(new int[] {}, normal);
		}
		markView.setImageDrawable(mark);
		markView.setDuplicateParentStateEnabled(true);
		markView.setVisibility(normal == null && selected == null ? GONE : VISIBLE);
		addView(markView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		deleteView = new ImageView(context);
		deleteView.setImageResource(android.R.drawable.ic_delete);
		LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		deleteParams.rightMargin = GlobalConfig.leftMargin;
		addView(deleteView, deleteParams);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void setDeleteClickListener(OnClickListener listener) {
		deleteView.setOnClickListener(listener);
	}

	/**
	 * The delete control carries the row's position as its tag, which its click listener reports.
	 */
	public final void setPosition(int position) {
		deleteView.setTag(position);
	}
}
