/*
 * DialogFragment-based tip dialog. Its overrides give AbsDialogFragment the layout, the
 * DialogTheme style and a false cancel flag, and its single confirm button dismisses it. show()
 * adds the fragment through its own transaction. Before that, it resets DialogFragment's internal
 * shown and dismissed flags by reflection.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrarel.cloudhome.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class EmptyPlanDialog extends AbsDialogFragment {
    TextView name_tv;
    boolean isCreate=false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up from mRootView, the root view held by the base class.
        TextView confirm_tv = mRootView.findViewById(R.id.confirm_tv);

        name_tv = mRootView.findViewById(R.id.name_tv);


        confirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    @Override
    public void show(FragmentManager manager, String tag) {
        Log.e("SetWifi>>>>>>>>>>>", "show: " );

        // Sets DialogFragment's private mDismissed and mShownByMe fields on this instance to false
        // by reflection. If any lookup or access fails, the exception is printed and the fragment
        // is still added below.
        try {
            Class<?> c = Class.forName("androidx.fragment.app.DialogFragment");
            Constructor<?> con = c.getConstructor();

            Field field = c.getDeclaredField("mDismissed");
            Object o = con.newInstance();
            field.setAccessible(true);
            field.set(this,false);


            Field field1 = c.getDeclaredField("mShownByMe");
            field1.setAccessible(true);
            field1.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add via a transaction that tolerates a saved instance state
        FragmentTransaction mFragmentTransaction = manager.beginTransaction();
        mFragmentTransaction.add(this, tag);
        // Unlike commit(), this does not throw IllegalStateException after the host has saved its
        // state, but the add may then be lost if that state is restored.
        mFragmentTransaction.commitAllowingStateLoss();
        isCreate=true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("SetWifi>>>>>>>>>>>", "onViewCreated: " );


    }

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
        return R.layout.dialog_empty_plan_tips;
    }

    /**
     * Left empty, so the window keeps whatever attributes the style and base class give it.
     */
    @Override
    protected void setWindowAttributes(Window window) {

    }

}
