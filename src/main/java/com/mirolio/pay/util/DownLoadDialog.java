/*
 * A dialog that shows a message next to a rotating loading image, with its layout, view ids and
 * animation looked up by name through MResource. The two themed constructors inflate the layout,
 * set the message from a string resource id or plain text, and attach the rotation. The other two
 * constructors build the dialog with no content view, so tv_msg stays null and both setMsg
 * overloads do nothing.
 */
package com.mirolio.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolio.pay.activity.MResource;

public class DownLoadDialog extends Dialog {
	/**
	 * Kept so setMsg(int) can resolve string resource ids after construction.
	 */
	private Context context = null;
	private TextView tv_msg; // 中间提示语句
	public DownLoadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DownLoadDialog(Context context, int theme,int strid) {
		super(context, theme);
		this.context = context;
		// 动画资源文件,用于开启动画
		RotateAnimation animation = null;

		// 获取窗口布局
		View view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "pay_downloadpro"), null);

		ImageView img_loading = view
				.findViewById(MResource.getIdByName(context, "id", "pay_img_loading"));
		ImageView imgClose = view
				.findViewById(MResource.getIdByName(context, "id", "pay_img_close"));
		tv_msg = view.findViewById(MResource.getIdByName(context, "id", "pay_tv_msg"));
		// The int overload of setText treats strid as a string resource id, so it must name an
		// existing string resource.
		tv_msg.setText(strid);

		// 得到加载动画
		animation = (RotateAnimation) AnimationUtils.loadAnimation(context,
				MResource.getIdByName(context, "anim", "pay_animdown"));
		// 显示动画
		img_loading.setAnimation(animation);
		// The animation is attached before the view becomes the dialog's content.
		setContentView(view);
	}

	public DownLoadDialog(Context context, int theme,String msg) {
		super(context, theme);
		this.context = context;
		// 动画资源文件,用于开启动画
		RotateAnimation animation = null;

		// 获取窗口布局
		View view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "pay_downloadpro"), null);

		ImageView img_loading = view.findViewById(MResource.getIdByName(context, "id", "pay_img_loading"));
		ImageView imgClose = view.findViewById(MResource.getIdByName(context, "id", "pay_img_close"));
		tv_msg = view.findViewById(MResource.getIdByName(context, "id", "pay_tv_msg"));
		tv_msg.setText(msg);

		// 得到加载动画
		animation = (RotateAnimation) AnimationUtils.loadAnimation(context,
				MResource.getIdByName(context, "anim", "pay_animdown"));
		// 显示动画
		img_loading.setAnimation(animation);
		setContentView(view);
	}

	public DownLoadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public void setMsg(String msg) {
		// tv_msg is set only by the themed constructors; the guard keeps calls on the other
		// dialogs harmless.
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}
	public void setMsg(int resId) {
		if (tv_msg != null) {
			// Resolves resId through the stored context, matching how the themed constructor
			// treats its int argument.
			tv_msg.setText(context.getString(resId));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
