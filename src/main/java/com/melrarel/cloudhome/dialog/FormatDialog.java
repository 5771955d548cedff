/*
 * Two-button confirmation dialog used for formatting, with a title and message. The caller stores
 * texts and a listener through the setters before showing it; onCreate then inflates the layout
 * and init copies the stored texts into the views. Each button dismisses the dialog and then calls
 * the matching listener method. Because texts are applied only in init, setter calls after the
 * first show do not update the views.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

public class FormatDialog extends Dialog {
    TextView confirm_tv;
    TextView negativeTv;
    TextView contentTv;
    TextView titleTv;

    /**
     * The empty defaults give a blank message and title when unset. The null button texts keep the
     * labels from the layout.
     */
    String contentString = "";
    private String negativeContent = null;
    private String confirmContent = null;
    String titleMsg = "";

    private DialogClick dialogClick = null;

    public FormatDialog(Context context) {
        this(context, 0);
    }

    public FormatDialog(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_format);
        setCanceledOnTouchOutside(false);

        confirm_tv = findViewById(R.id.confirm_tv);
        negativeTv = findViewById(R.id.negative);

        confirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (dialogClick != null) {
                    dialogClick.confirmClick();
                }
            }
        });
        negativeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClick != null) {
                    dialogClick.cancleClick();
                }
            }
        });

        contentTv = findViewById(R.id.content_tv);
        titleTv = findViewById(R.id.dialog_title);
        contentTv.setText(contentString);
        titleTv.setText(titleMsg);

        // A null text keeps the button label defined in the layout file.
        if (negativeContent != null) {
            negativeTv.setText(negativeContent);
        }
        if (confirmContent != null) {
            confirm_tv.setText(confirmContent);
        }
    }

    /**
     * titleTv is assigned only in init, so call this after the dialog has been shown. INVISIBLE
     * hides the title but keeps its space in the layout.
     */
    public void showTitle(boolean showTitle) {
        titleTv.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
    }

    public void setContent(String string) {
        contentString = string;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public void setNegativeString(String string) {
        this.negativeContent = string;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    public interface DialogClick {

        void confirmClick();

        void cancleClick();
    }

    @Override
    public void show() {
        super.show();
    }
}
