/*
 * Lets the user pick a time span with a two-thumb seek bar whose positions 0 to 48 are half-hour
 * steps of a day. Callers show the dialog and may then hand in a starting span through
 * setMoveTimeSlotEntity. onActivityCreated binds the views, sets the bar and its two labels from
 * that span, and keeps the labels in step with the thumbs. Confirm sends the labelled span to the
 * UpdateListener and over LiveEventBus under the key PlantimeRapDialog, unless both labels are
 * equal.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.setting.MoveTimeSlotEntity;
import com.melrarel.cloudhome.utils.CloudToastUtils;
import com.melrarel.cloudhome.utils.PlanTimeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlantimeRapDialog extends AbsDialogFragment {
    RangeSeekBar seekbar;
    TextView leftTv,rightTv;
    MoveTimeSlotEntity timeSlotEntity;
    /**
     * Set by show; setMoveTimeSlotEntity refuses to run while it is still false.
     */
    boolean isCreate=false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("SetWifi>>>>>>>>>>>","onActivityCreated: ");
        seekbar=mRootView.findViewById(R.id.seekBar);
        TextView confirmTv=mRootView.findViewById(R.id.confirm_tv);
        leftTv=mRootView.findViewById(R.id.left_tv);
        rightTv=mRootView.findViewById(R.id.right_time_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal labels mean a zero-length span, so a toast says the start must be earlier
                // than the end and nothing is sent. The dialog closes in both cases.
                if(leftTv.getText().toString().equals(rightTv.getText().toString())) {
                    CloudToastUtils.show("开始时间应早于结束时间");
                }else {
                   if(updateListener!=null)
                       updateListener.update(new MoveTimeSlotEntity(leftTv.getText().toString(),rightTv.getText().toString()));
                    // A second MoveTimeSlotEntity is built for the bus, so the listener and the
                    // bus subscribers each receive their own object.
                    LiveEventBus.get("PlantimeRapDialog").post(new MoveTimeSlotEntity(leftTv.getText().toString(),rightTv.getText().toString()));
                }
               dismiss();
            }
        });

        // 48 steps of 30 minutes cover a whole day. The range is set before refreshProgress so
        // that the restored thumb values fall inside it.
        seekbar.setRange(0,48);
        refreshProgress();
        seekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Labels update only while the left thumb is not past the right one. Thumb
                // progress is cast to int, which drops any fraction.
                if(leftValue <= rightValue) {
                    leftTv.setText(getTimeString((int)view.getLeftSeekBar().getProgress()));
                    rightTv.setText(getTimeString((int)view.getRightSeekBar().getProgress()));
                }
                Log.e("看看左右----》","左 "+(int)view.getLeftSeekBar().getProgress()+"----右边---"+(int)view.getRightSeekBar().getProgress());

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    UpdateListener updateListener;
    public void setUpdateListener(UpdateListener updateListener){
        this.updateListener=updateListener;
    }

    /**
     * Does nothing without an entity. Otherwise PlanTimeUtils turns the start and end strings into
     * two step numbers, and these drive both labels and both thumbs.
     */
    private void refreshProgress(){
        if(timeSlotEntity!=null) {
            ArrayList<Integer> lists =PlanTimeUtils.convertTimeRapToIntArray(new String[]{timeSlotEntity.startPlace,timeSlotEntity.endPlace});
            leftTv.setText(getTimeString(lists.get(0)));
            rightTv.setText(getTimeString(lists.get(1)));
            seekbar.setProgress(lists.get(0),lists.get(1));
        }
    }

    /**
     * Adds numbers × 30 minutes to midnight and formats the result as HH:mm, so 17 gives 510
     * minutes, "08:30". At 48 the sum wraps to "00:00" of the next day, which is why a fixed
     * "24:00" is returned instead.
     */
    protected String getTimeString(int numbers) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse("00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, numbers * 30);
        if(numbers==48)
            return "24:00";
        return simpleDateFormat.format(calendar.getTime());
    }


    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        Log.e("SetWifi>>>>>>>>>>>",  "show: ");
        // Sets DialogFragment's private mDismissed and mShownByMe flags to false on this instance
        // by reflection. Any failure is only printed, and show goes on.
        try {
            Class c = Class.forName("androidx.fragment.app.DialogFragment");
            Constructor con = c.getConstructor();
            // 创建弹出框
            Field dismissed = c.getDeclaredField("mDismissed");
            Object obj = con.newInstance();
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field showByMe = c.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The fragment is added with commitAllowingStateLoss, which does not throw if the manager
        // has already saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        isCreate=true;
    }

    public void setMoveTimeSlotEntity(MoveTimeSlotEntity timeSlotEntity){
        // Must follow show. The commit runs later on the main thread, so an entity set right after
        // show is in place when onActivityCreated calls refreshProgress.
        if(!isCreate)
            throw new RuntimeException("Only after dialog show can setMoveTimeSlotEntity");
        this.timeSlotEntity=timeSlotEntity;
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
     * canCancel reports false. The dialog uses DialogTheme and the dilaog_plan_time_rap layout,
     * and setWindowAttributes leaves the window as it is.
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
        return R.layout.dilaog_plan_time_rap;
    }

    @Override
    protected void setWindowAttributes(Window window) {

    }

}
