/*
 * Single-button alert dialog. The title and content come from BaseDialog's getters, and the
 * confirm button's text and listener come from this class's setters. initContentView reads all of
 * these once, inside onDialogCreate, so they must be set before that runs.
 */
package com.dalnevex.teacher.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnevex.teacher.R;

public class AlertDialog extends BaseDialog {
	private String mBtnConfirmText = "";
	private BaseDialog.OnClickListener mBtnConfirmLisn;

	public AlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onDialogCreate(Bundle savedInstanceState) {
		super.onDialogCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);

		initContentView();
	}

	private void initContentView() {
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getTitleText());
		// 内容
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText(getContentText());
		// 确认
		Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		// The text defaults to "", so the button shows no label unless setConfirmButtonText is
		// called.
		btnConfirm.setText(mBtnConfirmText);
        // With no listener, no click handler is attached, so this code does nothing when the
        // button is pressed.
        if (mBtnConfirmLisn != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog itself, so the listener can dismiss it or read its state.
                    mBtnConfirmLisn.onClick(AlertDialog.this);
                }
            });
        }
    }

	public void setConfirmButtonText(int rid) {
		// Resolves the resource into a string at once, using the dialog's context.
		mBtnConfirmText = getContext().getString(rid);
	}

	public void setConfirmButtonText(String text) {
		mBtnConfirmText = text;
	}

	public void setConfirmButtonClickListener(BaseDialog.OnClickListener lisn) {
		mBtnConfirmLisn = lisn;
	}
}
