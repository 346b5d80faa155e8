/*
 * Shows a fixed capital tip image in its own layout; the icX view closes the dialog.
 */
package com.dalnevex.teacher.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalnevex.teacher.R;

public class CapitalTipDialog extends BaseDialog {
    public CapitalTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onDialogCreate(Bundle savedInstanceState) {
        super.onDialogCreate(savedInstanceState);
        setContentView(R.layout.dialog_capital_tip);
        ImageView ivCapitalTip = (ImageView) findViewById(R.id.ivCapitalTip);
        ivCapitalTip.setImageResource(R.drawable.ic_capital_tip);

        // Dismissing is the only action here; the dialog has no other buttons.
        findViewById(R.id.icX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
