/*
 * Confirmation dialog built on a plain Dialog. Callers store the title, body and button texts
 * through the setters and then show it. onCreate inflates dialog_format_over and copies those
 * values into the views once. Either button dismisses the dialog first and then, if a DialogClick
 * is set, calls confirmClick or cancleClick.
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
public class FormatOverDialog extends Dialog {


    public FormatOverDialog(@NonNull Context context) {
        this(context, 0);

    }

    public FormatOverDialog(@NonNull Context context, int themeResId) {
        // The themeResId argument is ignored, so every instance uses R.style.DialogTheme.
        super(context, R.style.DialogTheme);
    }

    TextView contentTv, titleTv;
    String contentString = "";
    /**
     * Null keeps the button label given in the layout; a non-null value replaces it in init.
     */
    private String negativeContent = null, confirmContent = null;
    String titleMsg = "";
    TextView negativeTv, confirm_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_format_over);
        // Only the two buttons close the dialog, because touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        confirm_tv = findViewById(R.id.confirm_tv);
        negativeTv = findViewById(R.id.negative);

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        titleTv = findViewById(R.id.dialog_title);
        contentTv.setText(contentString);
        titleTv.setText(titleMsg);
        if (negativeContent != null)
            negativeTv.setText(negativeContent);
        if (confirmContent != null)
            confirm_tv.setText(confirmContent);
    }

    public void showTitle(boolean isVisible) {
        // Works only after onCreate has found titleTv, so calling it before the first show throws
        // NullPointerException. INVISIBLE hides the title but keeps its space in the layout.
        titleTv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setContent(String content) {
        // Read only by init, so the body text must be set before the first show to appear; later
        // calls change nothing on screen.
        this.contentString = content;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public void setNegativeString(String negativeContent) {
        this.negativeContent = negativeContent;
    }

    public void setTitleMsg(String title) {
        this.titleMsg = title;
    }

    private DialogClick dialogClick = null;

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
