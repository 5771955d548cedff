/*
 * Confirmation dialog with a title, message, two buttons and a "delete history" checkbox. The
 * caller stores texts and a listener through the setters, then show() triggers onCreate, and init
 * copies the stored texts into the views. Both buttons dismiss first and then notify the listener;
 * confirm also reports whether the checkbox is ticked. Texts are applied only in init, so setters
 * called after the first show do not change what is on screen.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

public class DeleteNvrDialog extends Dialog {
    TextView confirm_tv;
    TextView negativeTv;
    TextView contentTv;
    TextView titleTv;
    CheckBox delete_history_checkBox;

    /**
     * The empty defaults give a blank message and title when unset. The button texts default to
     * null, which leaves the labels from the layout.
     */
    String contentString = "";
    private String negativeContent = null;
    private String confirmContent = null;
    String titleMsg = "";

    private DialogClick dialogClick = null;

    public DeleteNvrDialog(Context context) {
        this(context, 0);
    }

    public DeleteNvrDialog(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.layout_dialog_delete_nvr);
        setCanceledOnTouchOutside(false);

        confirm_tv = findViewById(R.id.confirm_tv);
        negativeTv = findViewById(R.id.negative);
        delete_history_checkBox = findViewById(R.id.delete_history_checkBox);

        confirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before the callback, and the checkbox state is read at click time, so
                // the listener gets the box's final state.
                dismiss();
                if (dialogClick != null) {
                    dialogClick.confirmClick(delete_history_checkBox.isChecked());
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

        void confirmClick(boolean checked);

        void cancleClick();
    }

    @Override
    public void show() {
        super.show();
    }
}
