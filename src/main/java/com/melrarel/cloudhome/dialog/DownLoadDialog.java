/*
 * Modal circular-progress dialog for a download. The caller shows it, pushes percentages through
 * setProgress, and the dialog closes itself when progress reaches exactly 100, or when cancel is
 * tapped while a CancelClick is set. Views are created in onCreate, which runs on the first show.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.melrarel.cloudhome.R;

public class DownLoadDialog extends Dialog {
    CircularProgressBar progressBar;
    TextView progressTv;
    TextView cancelTv;

    private CancelClick cancelClick;


    public DownLoadDialog(Context context) {
        this(context, 0);
    }

    public DownLoadDialog(Context context, int themeResId) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_load);
        setCanceledOnTouchOutside(false);
        //宽度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Width is 60% of the display width, e.g. a 1080 px wide display gives 648 px; the height
        // wraps the content.
        lp.width = (int) (display.getWidth() * 0.6);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        progressBar = findViewById(R.id.circularProgressBar);
        progressTv = findViewById(R.id.progress_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        // If no CancelClick is set, tapping cancel neither notifies anyone nor dismisses the
        // dialog.
        cancelTv.setOnClickListener(view -> {
            if (cancelClick != null) {
                cancelClick.cancel();
                dismiss();
            }
        });
    }

    /**
     * 更新
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // progressBar is null until the first show() runs onCreate, so progress sent before that
        // is dropped.
        if(progressBar==null)return;
        progressBar.setProgress(progress);
        progressTv.setText(progress + "%");
        // Only exactly 100 closes the dialog; a value such as 101 updates the bar and text but
        // leaves the dialog open.
        if (progress == 100) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so onCreate has already created the views. It resets the
        // display on every show, so a reused dialog starts again at 0%.
        progressBar.setProgress(0);
        progressTv.setText("0%");
    }


    public CancelClick getCancelClick() {
        return cancelClick;
    }

    public void setCancelClick(CancelClick cancelClick) {
        this.cancelClick = cancelClick;
    }

    public interface CancelClick {
        void cancel();
    }
}
