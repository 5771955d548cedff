/*
 * Asks for a password for the Wi-Fi network described by a DevWiFiDetail. The caller shows the
 * dialog and then passes the network with setWifiMsg; onActivityCreated binds the views and shows
 * the network's SSID. Confirm with a non-empty entry posts a DevWiFiDetailMessage over
 * LiveEventBus under the key WiFi详情 and closes the dialog. The message carries the network and the
 * typed text. Cancel just closes.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dordato.ipclibrary.model.DevWiFiDetail;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.message.DevWiFiDetailMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 当前设备WiFi 设置WiFi密码弹窗
 */
public class SetWifiPasswordDialog extends AbsDialogFragment {
    EditText et;
    TextView name_tv;
    DevWiFiDetail wiFiDetail;
    /**
     * Set true at the end of show and checked by setWifiMsg.
     */
    boolean isCreate=false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("SetWifi>>>>>>>>>>>",  "onActivityCreated: ");
        et = mRootView.findViewById(R.id.et);
        TextView confirmTv = mRootView.findViewById(R.id.confirm_tv);
        TextView cancelTv = mRootView.findViewById(R.id.cancel_tv);
        name_tv=mRootView.findViewById(R.id.name_tv);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry leaves the dialog open and sends nothing.
                if(et.getText().toString()!=null&&!TextUtils.isEmpty(et.getText().toString())){
                    LiveEventBus.get("WiFi详情").post(new DevWiFiDetailMessage(wiFiDetail,et.getText().toString(),886));
                    dismiss();
                }
            }
        });

        // The SSID is shown only if setWifiMsg ran before this callback; otherwise the layout's
        // own text remains.
        if(wiFiDetail!=null)
            name_tv.setText(wiFiDetail.ssid);
    }








    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        Log.e("SetWifi>>>>>>>>>>>",  "show: ");
        // Uses reflection to set DialogFragment's private mDismissed and mShownByMe to false on
        // this instance. Errors are logged, and the fragment is still added.
        try {
            Class c = Class.forName("androidx.fragment.app.DialogFragment");
            Constructor con = c.getConstructor();
            // 创建弹出框
            Field dismissed = c.getDeclaredField("mDismissed");
            Object obj = this;
            dismissed.setAccessible(true);
            dismissed.set(obj, false);
            Field showByMe = c.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(obj, false);
        } catch (Exception e) {
            Log.e("SetWifi>>>>>>>>>>>", "show: ", e);
        }


        // commitAllowingStateLoss lets the add go through even after the manager has saved its
        // state, and then the dialog is not part of that saved state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        isCreate=true;
    }

    public void setWifiMsg(DevWiFiDetail wiFiDetail){
        // Throws unless show has run. The commit executes later on the main thread, so a detail
        // set right after show is already stored when onActivityCreated reads it.
        if(!isCreate)
            throw new RuntimeException("Only after dialog show can setWifiMsg");
        this.wiFiDetail=wiFiDetail;
        Log.e("SetWifi>>>>>>>>>>>",  "setWifiMsg: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("SetWifi>>>>>>>>>>>",  "onAttach: ");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("SetWifi>>>>>>>>>>>",  "onCreateDialog: ");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("SetWifi>>>>>>>>>>>",  "onViewCreated: ");
    }

    /**
     * canCancel reports false, and the dialog uses DialogTheme with the dialog_set_wifi_password
     * layout.
     */
    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DialogTheme;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_wifi_password;
    }

    @Override
    protected void setWindowAttributes(Window window) {

    }

}
