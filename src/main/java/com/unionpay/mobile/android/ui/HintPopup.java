/*
 * Shows a hint in a popup with a close button. The constructor sizes the button at twice the hint
 * text's height and hands a HintViewProvider to PopupWindowHelper. The provider builds the content
 * and sets textView, which stays null until then. show writes new text when some is given, then
 * shows the popup at the parent view.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class HintPopup {
	Context context = null;
	PopupWindowHelper popup = null;
	TextView textView = null; // /< 提示文本控件
	/**
	 * Example: text bounds 20 px high give a 40 px square close button.
	 */
	int buttonSize; // /< 按钮大小，内部使用

	public HintPopup(Context context, String hint) {
		this.context = context;
		// Measured with a fresh 14-size TextView; a null hint gives 0, so the button gets zero
		// size.
		this.buttonSize = measureTextHeight(hint) * 2;
		HintViewProvider provider = new HintViewProvider(this);
		// 测量文本宽度，结果未被使用
		TextPaint textPaint = createTextView().getPaint();
		if ((null != textPaint) && (null != hint)) {
			Rect rect = new Rect();
			textPaint.getTextBounds(hint, 0, hint.length(), rect);
			rect.width();
		}
		int textHeight = measureTextHeight(hint);
		popup = new PopupWindowHelper(textHeight, provider);
	}

	private int measureTextHeight(String textString) {
		TextPaint textPaint = createTextView().getPaint();
		int textHeight = 0;
		if ((null != textPaint) && (null != textString)) {
			Rect rect = new Rect();
			textPaint.getTextBounds(textString, 0, textString.length(), rect);
			textHeight = rect.height();
		}
		return textHeight;
	}

	final TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setTextColor(-10466801);
		textView.setTextSize(14.0F);
		return textView;
	}

	// / 关闭提示窗
	public final void dismiss() {
		if (popup == null || popup.getPopupWindow() == null) {
			return;
		}

		if (popup.getPopupWindow().isShowing()) {
			popup.getPopupWindow().dismiss();
		}
	}

	// / 显示提示窗，dataStr 为提示内容，为 null 时不修改 {@link #textView} 的文本
	public final void show(View parent, String dataStr) {
		// Text passed before the provider has built textView is dropped.
		if (null != dataStr && null != textView) {
			textView.setText(dataStr);
		}
		popup.show(parent);
	}

	// / 返回提示窗当前是否正在显示
	public final boolean isShowing() {
		if (popup == null || popup.getPopupWindow() == null) {
			return false;
		}
		return popup.getPopupWindow().isShowing();
	}
}
