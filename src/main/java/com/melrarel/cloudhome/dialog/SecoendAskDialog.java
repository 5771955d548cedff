/*
 * Two-button question dialog whose text comes entirely from the dialog_secoend_ask layout; nothing
 * is set from code. Tapping either button dismisses it and then, if a DialogClick is set, calls
 * confirmClick or cancleClick. Touches outside the dialog do not close it.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melrarel.cloudhome.R;

//正在自定义的dialog
public class SecoendAskDialog extends Dialog {


    public SecoendAskDialog(@NonNull Context context) {
        this(context, 0);
    }

    Context mContext;

    public SecoendAskDialog(@NonNull Context context, int themeResId) {
        // The themeResId argument is ignored, so every instance uses DialogTheme.
        super(context, R.style.DialogTheme);
        mContext=context;
    }

    TextView contentTv;
    TextView negativeTv, confirm_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_secoend_ask);
        setCanceledOnTouchOutside(false);
        confirm_tv = findViewById(R.id.confirm_tv);
        negativeTv = findViewById(R.id.negative);

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Dismissing before the callback means the dialog has already started closing by
               // the time the listener runs.
               dismiss();
                if (dialogClick != null)
                    dialogClick.confirmClick();
            }
        });
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClick != null)
                    dialogClick.cancleClick();
            }
        });
        contentTv = findViewById(R.id.content_tv);
    }

    private DialogClick dialogClick = null;

    /**
     * Can be set before or after show, since the click handlers read the field only when tapped.
     */
    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    public interface DialogClick {
        void confirmClick();

        void cancleClick();
    }

}
