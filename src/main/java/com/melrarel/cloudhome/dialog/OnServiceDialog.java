/*
 * Dialog with the dialog_on_service layout and two buttons, confirm_tv and negative. Each button
 * dismisses the dialog and then reports to the DialogClick set through setDialogClick, via
 * confirmClick or cancleClick.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrarel.cloudhome.R;

/**
 * Shown when the account still has cloud services in force, so it cannot be cancelled yet.
 */
public class OnServiceDialog extends Dialog {
    /**
     * Null until setDialogClick is called; both handlers check for it, so without a listener a
     * click only dismisses.
     */
    private DialogClick dialogClick = null;

    public OnServiceDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_on_service);
        // Only the two buttons reach the listener; a back-key cancel dismisses the dialog without
        // calling either method.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes before the callback, so the dialog is already closing when
                // confirmClick runs.
                dismiss();
                if (dialogClick != null)
                    dialogClick.confirmClick();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClick != null)
                    dialogClick.cancleClick();
            }
        });
    }

    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    public interface DialogClick {
        void confirmClick();

        void cancleClick();
    }
}
