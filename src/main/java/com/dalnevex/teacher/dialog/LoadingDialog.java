/*
 * Dialog showing the loading layout on the transparent-background dialog theme passed to
 * BaseDialog; it has no buttons or handlers.
 */
package com.dalnevex.teacher.dialog;

import android.content.Context;
import android.os.Bundle;

import com.dalnevex.teacher.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context, R.style.app_theme_dialog_bg_transparent);
    }

    @Override
    protected void onDialogCreate(Bundle savedInstanceState) {
        super.onDialogCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
