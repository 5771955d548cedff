/*
 * Abstract dialog base: subclasses supply only a layout id, and onCreate inflates it and stops
 * taps outside the dialog from closing it. setNegativeBotton looks up R.id.negative in that
 * inflated layout, so it has an effect only after onCreate has run.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

public abstract class AlertDialogUtil extends Dialog {
    TextView negativeView;

    protected abstract int getDialogLayout();

    public AlertDialogUtil(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
    }

    public AlertDialogUtil(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getDialogLayout());
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this for chaining. If no negative view is found, because the layout lacks one or the
     * dialog is not yet created, nothing changes. A null listener keeps whatever click handler the
     * view already has.
     */
    public AlertDialogUtil setNegativeBotton(String msg, View.OnClickListener listener) {
        negativeView = findViewById(R.id.negative);
        if(negativeView == null) return this;

        negativeView.setText(msg);
        if (listener != null) {
            negativeView.setOnClickListener(listener);
        }

        return this;
    }
}
