/*
 * A confirmation dialog whose confirm row stays locked for eleven one-second ticks after each
 * show(). show() resets the shared counter and posts the first tick. The handler then decrements
 * the counter and redraws the label until the counter hits 0, which hides the label and turns the
 * confirm text blue. Both buttons report to an optional DialogClick before dismissing.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

public class UnSubScribeDialog extends Dialog {
    TextView coutDownTv;
    /**
     * Static, so every instance shares one counter, and show() resets it to 11. From 11 the ticks
     * display "(10s)" down to "(1s)", and the eleventh tick, taken with the value at 1, lands on
     * 0.
     */
    static int countNum = 11;

    TextView confirmTv;

    // Ticks once per second; the confirm button only becomes active once the countdown reaches 0
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // Values above 1 keep counting. Exactly 1 falls to the else branch, which makes
                // the last step to 0 and stops reposting.
                if (countNum > 1) {
                    confirmTv.setTextColor(getContext().getResources().getColor(R.color.c_txt_99));
                    coutDownTv.setVisibility(View.VISIBLE);
                    --countNum;
                    coutDownTv.setText("(" + countNum + "s)");
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    --countNum;
                    coutDownTv.setText("(" + countNum + "s)");
                    handler.removeMessages(2);
                    coutDownTv.setVisibility(View.GONE);
                    confirmTv.setTextColor(getContext().getResources().getColor(R.color.c_txt_blue));
                }
            }
        }
    };

    public UnSubScribeDialog(Context context) {
        this(context, 0);
    }

    public UnSubScribeDialog(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending tick so the handler stops touching the views once the window has gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void init() {
        setContentView(R.layout.unsubscribe_dialog);
        setCanceledOnTouchOutside(false);
        coutDownTv = findViewById(R.id.count_down_tv);
        confirmTv = findViewById(R.id.confirm_tv);
        findViewById(R.id.confirm_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the counter reaches 0 are ignored, and the dialog stays open.
                if (countNum == 0) {
                    if (dialogClick != null) {
                        dialogClick.confirmClick();
                    }
                    dismiss();
                }
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown so no tick runs after cancel.
                handler.removeMessages(2);
                if (dialogClick != null) {
                    dialogClick.cancleClick();
                }
                dismiss();
            }
        });
    }

    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    private DialogClick dialogClick = null;

    public interface DialogClick {
        void cancleClick();

        void confirmClick();
    }

    @Override
    public void show() {
        super.show();
        countNum = 11;
        handler.sendEmptyMessageDelayed(2, 1000);
    }
}
