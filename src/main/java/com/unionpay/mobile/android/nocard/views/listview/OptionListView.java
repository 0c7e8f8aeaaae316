/*
 * Builds a vertical list of card options without an AdapterView. reload creates the adapter once,
 * and rebuildViews removes all children and adds one row per item from getView. Each row gets a
 * fixed height, a click listener and a normal/pressed background chosen by its place in the list.
 * Row clicks and delete clicks reach the ItemActionListener with the row position. setDrawables
 * only affects rows built after it, so it must come before reload.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import com.unionpay.mobile.android.global.GlobalConfig;
import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.utils.DrawableUtils;

public final class OptionListView extends LinearLayout {
	private static final int defaultItemHeight = GlobalConfig.itemHeight;
	private Context context = null;
	private List<CardItem> items = null;
	private OptionAdapter adapter = null;
	/**
	 * -1 means unset; rebuildViews then uses GlobalConfig.itemHeight.
	 */
	private int itemHeight = -1;
	ItemActionListener listener = null;
	private Drawable normalDrawable = null;
	private List<Drawable> drawables = null;
	private Drawable selectedDrawable = null;

	public interface ItemActionListener {
		void onItemDelete(int index);

		void onItemClick(int index);
	}

	public OptionListView(Context context, List<CardItem> items,
			ItemActionListener listener) {
		super(context);
		this.context = context;
		this.items = items;
		this.listener = listener;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Needs reload to have run first, because adapter is null until then.
	 */
	public final void rebuildViews() {
		removeAllViews();
		int count = adapter.getCount();
		int height = itemHeight == -1 ? defaultItemHeight : itemHeight;
		LayoutParams lytParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		for (int position = 0; position < count; position++) {
			// A null convertView gives fresh rows on every rebuild, and a null parent skips the
			// focus block in getView.
			View itemView = adapter.getView(position, null, null);
			itemView.setOnClickListener(new ItemClickListener(this));
			addView(itemView, lytParams);
			Drawable normal = null;
			Drawable pressed = null;
			// Example: with 3 items, position 0 uses corner code 3, position 1 uses 0 and position
			// 2 uses 12; a lone item uses the single background.
			if (count == 1) {
				normal = DrawableUtils.createSingleBackground(true);
				pressed = DrawableUtils.createSingleBackground(false);
			} else if (position == 0) {
				// 首项：上方两角为圆角
				normal = DrawableUtils.createCornerBackground(DrawableUtils.normalColour, 3);
				pressed = DrawableUtils.createCornerBackground(DrawableUtils.pressedColour, 3);
			} else if (position == count - 1) {
				// 末项：下方两角为圆角
				normal = DrawableUtils.createCornerBackground(DrawableUtils.normalColour, 12);
				pressed = DrawableUtils.createCornerBackground(DrawableUtils.pressedColour, 12);
			} else {
				normal = DrawableUtils.createCornerBackground(DrawableUtils.normalColour, 0);
				pressed = DrawableUtils.createCornerBackground(DrawableUtils.pressedColour, 0);
			}
			itemView.setBackgroundDrawable(DrawableUtils.createSelector(normal, pressed));
		}
	}

	public final void setDrawables(List<Drawable> drawables) {
		// Only the list is kept; the normal and selected drawables are cleared, so new rows
		// receive null for them.
		this.normalDrawable = null;
		this.drawables = drawables;
		this.selectedDrawable = null;
	}

	final class OptionAdapter extends BaseAdapter {
		private OptionAdapter() {
		}

		@Override
		public final int getCount() {
			// A null list and an empty list both give 0, so no rows are added.
			return (items != null && items.size() > 0 ? items.size() : 0);
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (parent != null) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			View contentView = null;
			OptionItemView optionItemView;
			if (convertView == null) {
				Drawable drawable = null;
				// Only items of type 0 get the first drawable; all others get null.
				if (items.get(position).getType() == 0
						&& drawables != null) {
					drawable = drawables.get(0);
				}
				optionItemView = new OptionItemView(context, normalDrawable,
						drawable, selectedDrawable);
				optionItemView
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				contentView = optionItemView;
			} else {
				optionItemView = (OptionItemView) convertView;
				contentView = convertView;
			}
			// ItemClickListener reads this position tag back.
			contentView.setTag(position);
			optionItemView.setTitle(items.get(position).getName());
			optionItemView.setDeleteClickListener(new DeleteClickListener(OptionListView.this));
			optionItemView.setPosition(position);
			return contentView;
		}
	}

	public final void reload() {
		// The adapter is made once and reused; later calls only rebuild the rows from the current
		// items list.
		if (adapter == null) {
			adapter = new OptionAdapter();
		}
		rebuildViews();
	}
}
