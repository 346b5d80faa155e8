/*
 * Factory methods for the app's dialogs. Each one builds a dialog, sets whether back and outside
 * taps cancel it, and hands it back unshown. The two loading dialogs dim the screen behind them
 * through setDimBehind and never close on an outside tap. The tip, share and list dialogs close on
 * either.
 */
package com.dalnevex.teacher.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.rentalor.util.DensityUtil;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.dialog.ListDialog;
import com.dalnevex.teacher.dialog.LoadingDialog;
import com.dalnevex.teacher.dialog.ShareDialog;

import java.util.List;

/**
 * 常用对话框的创建。返回的对话框尚未显示，由调用者 show()/dismiss()。
 */
public class DialogUtil {

	/**
	 * 应用自己的加载动画（dialog_loading），背景变暗，点外部不取消。
	 */
	public static Dialog getGwxLoadingDimDialog(Context context, boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		setDimBehind(dialog);
		return dialog;
	}

	/**
	 * 系统转圈的加载框，透明背景，背景变暗，点外部不取消。
	 */
	public static Dialog getLoadingDimDialog(Context context, boolean cancelable) {
		// An anonymous BaseDialog whose onDialogCreate supplies the view: a 48 dp platform spinner
		// on a transparent window, so only the spinner shows over the dimmed screen.
		BaseDialog dialog = new BaseDialog(context) {
			@Override
			protected void onDialogCreate(Bundle savedInstanceState) {
				super.onDialogCreate(savedInstanceState);
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				int size = DensityUtil.dip2px(48);
				setContentView(new ProgressBar(getContext()), new LayoutParams(size, size));
			}
		};
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		setDimBehind(dialog);
		return dialog;
	}

	/**
	 * 系统 ProgressDialog，显示 msgResId 文字。
	 */
	public static Dialog getSystemProgressDialog(Context context, int msgResId, boolean cancelable) {
		// Indeterminate, so the platform dialog shows a spinning indicator rather than a progress
		// count; setDimBehind is not applied to this one.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgResId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 提示确认框：“取消”关闭对话框，“确定”回调 onConfirm（由它关闭对话框）。
	 */
	public static Dialog getTipConfirmDialog(Context context, String tip, final BaseDialog.OnClickListener onConfirm) {
		BaseDialog dialog = new BaseDialog(context) {
			@Override
			protected void onDialogCreate(Bundle savedInstanceState) {
				super.onDialogCreate(savedInstanceState);
				// The content view with its two buttons is built only when the dialog is created,
				// after the tip text set below has been stored.
				setContentViewWithButtons("取消", "确定", onConfirm);
			}
		};
		dialog.setContentText(tip);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static Dialog getTipConfirmDialog(Context context, int tipResId, BaseDialog.OnClickListener onConfirm) {
		// Resolves the string resource at call time and delegates, so both overloads build the
		// same dialog.
		return getTipConfirmDialog(context, context.getString(tipResId), onConfirm);
	}

	/**
	 * 分享对话框，lisn 在点击分享后回调。
	 */
	public static Dialog getShareDialog(Context context, int shareType, BaseDialog.OnClickListener lisn) {
		ShareDialog dialog = new ShareDialog(context, shareType, lisn);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 带标题的文字列表对话框。
	 */
	public static ListDialog getCommonListViewDialog(Context context, String title, List<String> items,
			ListDialog.OnDialogItemClickListener lisn) {
		ListDialog dialog = new ListDialog(context);
		dialog.setTitleText(title);
		dialog.setListData(items);
		dialog.setOnDialogItemClickListener(lisn);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private static void setDimBehind(Dialog dialog) {
		// Dims whatever lies behind the dialog to half strength; getWindow() is already usable
		// before show(), which is why the factories can call this straight after construction.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setDimAmount(0.5f);
	}
}
