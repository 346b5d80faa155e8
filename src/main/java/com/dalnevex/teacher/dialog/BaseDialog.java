/*
 * Base class for the app's dialogs. onCreate removes the title bar and then calls the
 * onDialogCreate hook, where subclasses build their content. Title and content text are kept in
 * fields set before the dialog is shown. setContentViewWithButtons turns those fields into a
 * rounded white panel built entirely in code, with a left button that closes the dialog and a
 * right button handed to a listener. The panel reads the fields when it is built, so set the text
 * before the dialog is first created.
 */
package com.dalnevex.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.util.DensityUtil;

/**
 * 应用内对话框基类：无标题栏，保存标题与内容文本，子类在 onDialogCreate 中设置布局。
 */
public class BaseDialog extends Dialog {
	/** 标题 */
	private String mTitleText = "";
	/** 内容 */
	private String mContentText = "";

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉系统标题栏须在设置内容之前完成，子类在 onDialogCreate 中才调用 setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		onDialogCreate(savedInstanceState);
	}

	/**
	 * 子类在此设置内容视图，须先调用 super。
	 */
	protected void onDialogCreate(Bundle savedInstanceState) {
	}

	public String getTitleText() {
		return mTitleText;
	}

	/**
	 * Resolves the resource at once through the dialog's Context and stores the resulting string.
	 */
	public void setTitleText(int resId) {
		mTitleText = getContext().getString(resId);
	}

	public void setTitleText(String text) {
		mTitleText = text == null ? "" : text;
	}

	public String getContentText() {
		return mContentText;
	}

	public void setContentText(String text) {
		mContentText = text == null ? "" : text;
	}

	/**
	 * 代码构建的白色圆角面板：可选标题、内容文本，底部“左按钮 | 右按钮”。左按钮只关闭对话框，
	 * 右按钮交给 rightLisn。
	 */
	protected void setContentViewWithButtons(String leftText, String rightText, final OnClickListener rightLisn) {
		Context ctx = getContext();
		// A transparent window background lets the panel's rounded corners show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtil.dip2px(6));
		root.setBackgroundDrawable(bg);

		int pad = DensityUtil.dip2px(20);
		// The title view is added only when a title is set. The content view is always added, even
		// when its text is empty.
		if (!TextUtils.isEmpty(mTitleText)) {
			TextView tvTitle = newCenteredText(ctx, mTitleText, 18, 0xff333333);
			tvTitle.setPadding(pad, pad, pad, 0);
			root.addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		TextView tvContent = newCenteredText(ctx, mContentText, 16, 0xff333333);
		tvContent.setPadding(pad, pad, pad, pad);
		root.addView(tvContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View line = new View(ctx);
		line.setBackgroundColor(0xffdddddd);
		// One-pixel divider between the content and the button row.
		root.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

		LinearLayout llButtons = new LinearLayout(ctx);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		int btnHeight = DensityUtil.dip2px(48);

		TextView tvLeft = newCenteredText(ctx, leftText, 16, 0xff666666);
		// Standard Android button ids, so the buttons can be found with
		// findViewById(android.R.id.button2) and findViewById(android.R.id.button1).
		tvLeft.setId(android.R.id.button2);
		// The left button only dismisses the dialog and never reaches rightLisn.
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly on either side of the
		// one-pixel divider.
		llButtons.addView(tvLeft, new LinearLayout.LayoutParams(0, btnHeight, 1));

		View split = new View(ctx);
		split.setBackgroundColor(0xffdddddd);
		llButtons.addView(split, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));

		TextView tvRight = newCenteredText(ctx, rightText, 16, 0xffff6000);
		tvRight.setId(android.R.id.button1);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 由监听器决定是否关闭对话框
				if (rightLisn != null) {
					rightLisn.onClick(BaseDialog.this);
				}
			}
		});
		llButtons.addView(tvRight, new LinearLayout.LayoutParams(0, btnHeight, 1));
		root.addView(llButtons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Fixed panel width from DensityUtil.dip2px(280); the height wraps the content.
		setContentView(root, new LayoutParams(DensityUtil.dip2px(280), LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shared builder for the title, the content and both button labels. It creates centred text
	 * with the given size, in TextView's default unit, and the given ARGB colour.
	 */
	private static TextView newCenteredText(Context ctx, CharSequence text, int sizeSp, int color) {
		TextView tv = new TextView(ctx);
		tv.setText(text);
		tv.setTextSize(sizeSp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * 对话框按钮点击回调
	 */
	public interface OnClickListener {
		/**
		 * Receives the dialog itself, so the listener can dismiss it or read its text.
		 */
		void onClick(BaseDialog dialog);
	}
}
