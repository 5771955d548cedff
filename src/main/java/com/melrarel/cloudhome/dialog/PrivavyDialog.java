/*
 * Privacy-consent dialog whose body is a string resource with two tappable ranges. Each range
 * opens UserAgreementActivity through AppManager.jump, passing a page address under the key
 * urlTag. onCreate inflates the layout, sets that spanned text with a LinkMovementMethod, and
 * applies any button texts set beforehand. Each button dismisses the dialog first, then calls the
 * matching DialogClick method if one is set.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.activity.login.UserAgreementActivity;
import com.melrarel.cloudhome.utils.AppManager;

//正在自定义的dialog
public class PrivavyDialog extends Dialog {


    public PrivavyDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * Kept for avoidHintColor, which reads the transparent colour from its resources.
     */
    Context mContext;

    public PrivavyDialog(@NonNull Context context, int themeResId) {
        // themeResId is ignored, so DialogTheme is always used.
        super(context, R.style.DialogTheme);
        mContext=context;
    }

    TextView contentTv, titleTv;

    private String negativeContent = null, confirmContent = null;

    TextView negativeTv, confirm_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_home_privavy);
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
        contentTv.setText(getClickableSpan());
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan objects,
        // and the ranges would not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        if (negativeContent != null)
            negativeTv.setText(negativeContent);
        if (confirmContent != null)
            confirm_tv.setText(confirmContent);
    }

    /**
     * Read only in init, so button texts must be set before the first show.
     */
    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public void setNegativeString(String negativeContent) {
        this.negativeContent = negativeContent;
    }


    private SpannableString getClickableSpan() {
        View.OnClickListener listener1 = view -> {
            AppManager.jump(UserAgreementActivity.class,"urlTag","https://web.example/html/protocol/sales.html");
        };

        View.OnClickListener listener2 = view -> {
            AppManager.jump(UserAgreementActivity.class,"urlTag","https://web.example/html/protocol/privacy.html");
        };
        SpannableString spannableString = new SpannableString(
                getContext().getResources().getString(R.string.home_privavy_tips));
        // Offsets count characters in home_privavy_tips with the end excluded, so the two ranges
        // are characters 37–42 and 44–49. They must match the resource text in every language, and
        // a text shorter than 50 characters makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(new Clickable(listener1),37,43,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new Clickable(listener2),44,50,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // After the page opens, the TextView's highlight colour is set to transparent so the
            // tapped range is not left shaded.
            mListener.onClick(v);
            avoidHintColor(v);
        }

        /**
         * Draws both tappable ranges in bg_blue, with no underline and no shadow, in place of the
         * default link look.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            //去掉下划线
            ds.setColor(getContext().getResources().getColor(R.color.bg_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    /**
     * 去除高亮
     */
    private void avoidHintColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }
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
