package com.unionpay.mobile.android.model;

/**
 * One entry of an option list: its type (0 for the type that shows the list's icon) and the name
 * shown as the row's title.
 */
public final class CardItem {
	private final int type;
	private final String name;

	public CardItem(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public final int getType() {
		return type;
	}

	public final String getName() {
		return name;
	}
}
