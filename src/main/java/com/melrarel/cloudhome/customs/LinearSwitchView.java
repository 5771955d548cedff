/*
 * Builds a list row with a left label, a toggle switch and an optional divider from one inflated
 * layout. The constructor reads XML attributes first, then inflates and binds the children. The
 * switch reports through a single internal listener that forwards to whichever outer listener was
 * last set, so that listener can be replaced, or cleared with null, at any time.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.melrarel.cloudhome.R;

/**
 * 带开关的列表
 */

public class LinearSwitchView extends LinearLayout {
    SwitchButton switchButton;
    TextView leftTextView;
    Context mContext;
    String leftContent = "";
    View lineView;
    boolean showLine = true;
    int leftTextSize = 16;
    int leftTextColor = R.color.c_txt_25;
    int rightTextColor = R.color.c_txt_68;

    public LinearSwitchView(Context context) {
        this(context, null);
    }

    public LinearSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.linear_switch_view, null, false);
        addView(layout);

        switchButton = layout.findViewById(R.id.switch_btn);
        leftTextView = layout.findViewById(R.id.left_tv);
        lineView = layout.findViewById(R.id.line_view);

        leftTextView.setTextColor(mContext.getResources().getColor(leftTextColor));
        leftTextView.setTextSize(leftTextSize);
        leftTextView.setText(leftContent);

        // Registered once here; the null check lets toggles pass silently while no outer listener
        // is set.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(view, isChecked);
            }
        });


        if (showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    private void initAttrs(AttributeSet attrs) {

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LinearSwitchView);

        if (typedArray != null) {
            // Index 0 is the label and index 1 the divider flag; getString gives null when the
            // label is not set in XML.
            leftContent = typedArray.getString(0);

            showLine = typedArray.getBoolean(1, true);

            typedArray.recycle();
        }
    }

    public void setLeftContent(String leftContent) {
        this.leftContent = leftContent;
        leftTextView.setText(leftContent);
        // Resets the label to 16 sp on every call, whatever size it had before.
        leftTextView.setTextSize(16);
    }

    public void setChecked(boolean checked) {
        this.switchButton.setChecked(checked);
    }

    public boolean getChecked() {
        return this.switchButton.isChecked();
    }

    /**
     * Returns the same value as getChecked, read from the switch itself rather than from a stored
     * field.
     */
    public boolean isChecked() {
        return getChecked();
    }

    /**
     * This listener is held by this view and read at each toggle, not passed to the switch.
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
