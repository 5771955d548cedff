/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.melrarel.cloudhome.utils;

import android.widget.Toast;

import com.melrarel.cloudhome.MyApplication;

public class CloudToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
