/*
 * Shows the dialog_epidemic_tips layout styled with DialogTheme and closes when confirm_tv is
 * clicked.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrarel.cloudhome.R;

/**
 * Tells the user the live pictures can only be watched from 08:00 to 17:59.
 */
public class EpidemicTipsDialog extends Dialog {

    public EpidemicTipsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_epidemic_tips);
        // Outside touches are ignored; only confirm_tv or the back key closes the dialog, because
        // cancellability stays at its default.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
