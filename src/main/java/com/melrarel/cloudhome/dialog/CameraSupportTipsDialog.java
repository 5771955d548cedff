/*
 * Shows a fixed tips layout in R.style.DialogTheme with a single confirm button, and that button
 * only dismisses the dialog. The layout is inflated in onCreate on the first show, and taps
 * outside the dialog do not close it.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

public class CameraSupportTipsDialog extends Dialog {
     Context mContext;

    TextView confirm_tv;

    private DialogClick dialogClick = null;

    public CameraSupportTipsDialog(Context context) {
        this(context, 0);
    }

    public CameraSupportTipsDialog(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate, so confirm_tv exists only once the dialog has been shown; before that
     * the field is null.
     */
    private void init() {
        setContentView(R.layout.dialog_camera_supprot_tips);
        setCanceledOnTouchOutside(false);

        confirm_tv = findViewById(R.id.confirm_tv);

        confirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    public interface DialogClick {

        void confirmClick();
    }

    @Override
    public void show() {
        super.show();
    }
}
