/*
 * An update prompt whose text is configured before it is shown and whose progress display is
 * driven afterwards. The content, title and button-label setters only store strings. onCreate runs
 * init(), which inflates the layout, looks up the views and copies those strings in, so they must
 * be set before the first show. showProgress, setProgress, showTitle and showNegative touch views
 * directly and need init() to have run first. Confirm only notifies the listener, cancel dismisses
 * and then notifies, and back is refused once the cancel button is hidden.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.utils.CloudToastUtils;
import com.melrarel.cloudhome.utils.DensitiyUtil;

public class UpDateDialog extends Dialog {

    TextView contentTv;
    TextView negativeTv, confirm_tv;
    TextView titleTv;
    String contentString = "";
    TextView version_tv;
    ProgressBar update_progress;
    TextView progress_tv;
    private Context mContext;

    public UpDateDialog(Context context) {
        this(context, 0);
        mContext = context;
    }

    public UpDateDialog(Context context, int themeResId) {
        super(context, R.style.DialogTheme);
    }

    /**
     * Dialog calls onCreate once, when first shown or created, so every view field is null until
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        this.setContentView(R.layout.dialog_update);
        this.setCanceledOnTouchOutside(false);
        confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        negativeTv = (TextView) findViewById(R.id.negative);
        version_tv = (TextView) findViewById(R.id.version_tv);
        update_progress = findViewById(R.id.update_progress);
        progress_tv = findViewById(R.id.progress_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm leaves the dialog open, and closing it is up to the listener.
                if (dialogClick != null) dialogClick.confirmClick();
            }
        });
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (dialogClick != null) dialogClick.cancleClick();
            }
        });
        contentTv = (TextView) findViewById(R.id.content_tv);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        contentTv.setText(contentString);
        titleTv.setText(titleMsg);
        if (negativeContent != null) {
            negativeTv.setText(negativeContent);
        }
        if (confirmContent != null) {
            confirm_tv.setText(confirmContent);
        }
        // Progress widgets start hidden, and showProgress(true) reveals them.
        update_progress.setVisibility(View.GONE);
        progress_tv.setVisibility(View.GONE);
        // Keeps the screen on for as long as this dialog's window is showing.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showProgress(boolean show) {
        update_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        progress_tv.setVisibility(show ? View.VISIBLE : View.GONE);
        // Showing progress hides both buttons, which also makes onBackPressed refuse to close.
        // Passing false hides the progress again but does not bring the buttons back.
        if (show) {
            negativeTv.setVisibility(View.GONE);
            confirm_tv.setVisibility(View.GONE);
        }
    }

    public void setProgress(int progress) {
        update_progress.setProgress(progress);
        // The label is the raw value plus a percent sign, so 42 shows as "42%".
        progress_tv.setText(progress + "%");
    }


    public void showTitle(boolean show) {
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        titleTv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showNegative(boolean show) {
        negativeTv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            // With cancel gone, the confirm button gets new RelativeLayout params of 120×36 dp
            // centred in its parent, converted through mContext. showNegative(true) does not undo
            // this.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensitiyUtil.dip2px(mContext, 120), DensitiyUtil.dip2px(mContext, 36));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            confirm_tv.setLayoutParams(layoutParams);
        }
    }

    public void setVersionTvContent(String versionTvContent) {
        // Before onCreate the view is still null, so text passed in then is dropped rather than
        // kept.
        if (version_tv == null) {
            return;
        }
        version_tv.setText(versionTvContent);
    }

    public void setContent(String string) {
        this.contentString = string;
    }

    String confirmContent = null;

    public void setConfirmContent(String content) {
        confirmContent = content;
    }

    public void setNegativeString(String cancleStr) {
        this.negativeContent = cancleStr;
    }

    private String negativeContent = null;

    public void setTitleMsg(String title) {
        this.titleMsg = title;
    }

    String titleMsg = "";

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
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only while the cancel button is visible. Otherwise a toast is
        // shown and the dialog stays up.
        if (negativeTv.getVisibility() != View.VISIBLE) {
            CloudToastUtils.show("必须更新后才能继续使用App");
        } else {
            super.onBackPressed();
        }
    }
}
