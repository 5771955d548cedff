/*
 * Builds a list row with a left label, optional right text, a right arrow icon and an optional
 * bottom divider, all inflated from one layout. The constructor reads XML attributes into fields
 * and only then inflates and applies them, so initAttrs must run before initView. The public
 * setters update both the field and the bound child view. The getters expose children so callers
 * can adjust them directly.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrarel.cloudhome.R;

/**
 * 带箭头的列表
 */

public class LinearArrowView extends LinearLayout {
    ImageView rightImg;
    TextView leftTextView, rightTextView;
    View lineView;

    Context mContext;

    /**
     * These defaults apply unless overridden. The color fields hold color resource ids, not color
     * values, and are resolved through getResources when applied.
     */
    int rightImgRes = R.mipmap.ic_more;
    int leftTextSize = 16;
    int leftTextColor = R.color.c_txt_25;
    int rightTextColor = R.color.c_txt_68;
    String leftContent = "";
    String rightContent = "";
    boolean isShowImg = true;
    boolean showLine = true;

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    public RelativeLayout getAllRl() {
        return allRl;
    }

    RelativeLayout allRl;

    public LinearArrowView(Context context) {
        this(context, null);
    }

    public LinearArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LinearArrowView);

        if (typedArray != null) {
            // Attributes are read by position in the styleable: 0 shows the arrow, 1 and 2 are the
            // left and right texts, and 3 shows the divider. getString returns null for an unset
            // text, which replaces the empty default.
            leftContent = typedArray.getString(1);
            rightContent = typedArray.getString(2);
            isShowImg = typedArray.getBoolean(0, true);
            showLine = typedArray.getBoolean(3, true);
            typedArray.recycle();
        }
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With no parent passed, the inflated root's layout_ attributes are not applied, and
        // addView gives it default params of this LinearLayout.
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.layout_linear_arrow_view, null, false);
        addView(view);

        allRl = view.findViewById(R.id.all_rl);
        leftTextView = view.findViewById(R.id.left_tv);
        rightImg = view.findViewById(R.id.more_img);
        lineView = view.findViewById(R.id.line_view);
        rightTextView = view.findViewById(R.id.right_tv);

        // The size is in scaled pixels, the TextView default unit, so the default 16 means 16 sp.
        leftTextView.setTextSize(leftTextSize);
        leftTextView.setTextColor(mContext.getResources().getColor(leftTextColor));
        leftTextView.setText(leftContent);

        rightTextView.setTextColor(mContext.getResources().getColor(rightTextColor));
        rightTextView.setText(rightContent);

        rightImg.setImageResource(rightImgRes);

        // GONE rather than INVISIBLE is used, so a hidden arrow or divider takes no space in the
        // row.
        if (isShowImg) {
            rightImg.setVisibility(View.VISIBLE);
        } else {
            rightImg.setVisibility(View.GONE);
        }
        if (showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    public void setText(String leftTxtAndIcon) {
        leftTextView.setText(leftTxtAndIcon);
    }

    public String getRightContent() {
        return rightContent;
    }

    /**
     * Expects a color resource id, like the field, not a resolved color int.
     */
    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        rightTextView.setTextColor(mContext.getResources().getColor(rightTextColor));
    }

    public void setLeftContent(String leftContent) {
        this.leftContent = leftContent;
        leftTextView.setText(leftContent);
        // Resets the left text to 16 sp on every call, overriding any size set earlier through
        // setLeftTextSize.
        leftTextView.setTextSize(16);
    }

    public void setRightContent(String rightContent) {
        this.rightContent = rightContent;
        rightTextView.setText(rightContent);
    }

    public void setRightImgRes(int rightImgRes) {
        this.rightImgRes = rightImgRes;
        rightImg.setImageResource(rightImgRes);
    }

    public void setLeftTextSize(int leftTextSize) {
        this.leftTextSize = leftTextSize;
        leftTextView.setTextSize(leftTextSize);
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        leftTextView.setTextColor(mContext.getResources().getColor(leftTextColor));
    }
}
