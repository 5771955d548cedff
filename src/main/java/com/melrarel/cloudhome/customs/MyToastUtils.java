/*
 * Builds and shows a short toast at the screen centre, with a check-box icon above the message
 * text on a rounded, mostly opaque dark background. The whole view is assembled in code, so no
 * layout resource is involved.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的居中提示
 */
public class MyToastUtils {

    public static void showImageToas(Context context, String msg) {
        // Density converts dp to pixels: at density 3.0 the 16 dp padding becomes 48 px and the 8
        // dp corner radius becomes 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB 0xCC000000 is black at alpha 204 of 255, about 80 percent opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(android.R.drawable.checkbox_on_background);
        layout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(msg);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
