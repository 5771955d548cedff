/*
 * A dialog styled with DialogTheme that shows the dialog_area_tips layout. Touching outside does
 * not close it; the confirm_tv view dismisses it, and so does the back key, since cancellability
 * is left at its default.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrarel.cloudhome.R;

/**
 * Help on the detection area of a channel, shown from its help icon.
 */
public class AreaTipsDialog extends Dialog {

    public AreaTipsDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_tips);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
