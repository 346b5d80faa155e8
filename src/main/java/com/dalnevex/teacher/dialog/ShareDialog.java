/*
 * Dialog that shows the text to share. The right button sends that text through the system chooser
 * with ACTION_SEND and then notifies the optional listener; the left button only closes the
 * dialog. The constructor sets the title and content before onCreate, so the base panel picks them
 * up. Sharing does not dismiss the dialog; the listener decides whether to.
 */
package com.dalnevex.teacher.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享对话框：显示要分享的文字，点击“分享”后经系统分享选择器（ACTION_SEND）发出，
 * 然后回调监听器；“取消”只关闭对话框。
 */
public class ShareDialog extends BaseDialog {
	/** 推荐应用给好友 */
	public static final int SHARE_TYPE_APP = 1;

	private static final String SHARE_TEXT_APP = "推荐你用这款老师专用的应用：接单、排课、扫码上课、收款提现，在手机上就能完成。";

	private final int mShareType;
	private final BaseDialog.OnClickListener mOnShareLisn;

	public ShareDialog(Context context, int shareType, BaseDialog.OnClickListener lisn) {
		super(context);
		mShareType = shareType;
		mOnShareLisn = lisn;
		setTitleText("推荐给好友");
		setContentText(getShareText());
	}

	@Override
	protected void onDialogCreate(Bundle savedInstanceState) {
		super.onDialogCreate(savedInstanceState);
		setContentViewWithButtons("取消", "分享", new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				share();
				if (mOnShareLisn != null) {
					mOnShareLisn.onClick(dialog);
				}
			}
		});
	}

	/** 当前分享类型对应的文字 */
	private String getShareText() {
		// Every type, including unknown ones, falls through to the app recommendation text.
		switch (mShareType) {
		case SHARE_TYPE_APP:
		default:
			return SHARE_TEXT_APP;
		}
	}

	private void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getTitleText());
		send.putExtra(Intent.EXTRA_TEXT, getShareText());
		Intent chooser = Intent.createChooser(send, getTitleText());
		// 对话框的 Context 不一定是 Activity
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(chooser);
	}
}
