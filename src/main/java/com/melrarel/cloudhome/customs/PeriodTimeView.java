/*
 * Paints a column of horizontal bars from a schedule held in one long, where each bit of the low
 * 48 stands for an equal slice of the view's height, with bit 0 at the top. setData stores the
 * value and invalidates. onDraw runs the value through forPeriodArray, which turns runs of set
 * bits into start/end slot pairs, and scales each pair by the height saved in onSizeChanged.
 * transformAlertPlanTime scans the bits the same way but yields "HH:mm" strings in half-hour
 * steps.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melrarel.cloudhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodTimeView extends View{
    /**
     * Fill color for the bars, read from attributes in the constructor. setPlanColor replaces it
     * without redrawing, so a new color shows only at the next draw.
     */
    int planColor;
    private Paint mPaint;

    /**
     * Size recorded by onSizeChanged. onDraw uses the height to scale slot indexes, so bars have
     * no height until the first size change arrives.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public String TAG = "PeriodTimeView----->";
    private long planTime = 281474976710655L;

    private Context mContext;

    public PeriodTimeView(Context context) {
        this(context,null);
    }

    public PeriodTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;

        // initAttrs reads through mContext, so the context must be stored on the line above before
        // this call.
        initAttrs(attrs);

        init();
    }



    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PeriodTimeView);
        if (typedArray != null) {
            // Reads the PeriodTimeView styleable entry at index 1 as written, and falls back to
            // white when the attribute is unset.
            planColor = typedArray.getColor(1, Color.WHITE);
           typedArray.recycle();
        }
    }

    public void setPlanColor(int color){
        this.planColor=color;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e(TAG,"onSizeChanged: h---"+h+";w----"+w);
        this.mWidth = w;
        this.mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, "onDraw: " );
        super.onDraw(canvas);
        ArrayList<Integer> planList = forPeriodArray(planTime);
        Log.e(TAG, "onDraw: "+planList.toString());
        // reset returns the paint to its defaults, which drops the anti-alias flag set in init.
        // Only the plan color is applied afterwards.
        mPaint.reset();
        mPaint.setColor(planColor);
        // 绘制周计划
        for (int i = 0; i < planList.size(); i = i + 2) {
            int begin = planList.get(i);
            int end = planList.get(i + 1);
            // 计算方块位置
            canvas.drawRect(0,  mHeight * begin / 48, mWidth,  mHeight * end / 48, mPaint);
        }
        Log.e(TAG, "onDraw: mHeight-->"+ this.mHeight);
    }

    public void setData(long time){
        this.planTime=time;
        // invalidate schedules onDraw, which reparses the stored value on every draw.
        invalidate();
    }

    public long  getPlantime(){
        return planTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

       Log.e(TAG, "onMeasure: " );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Log.e(TAG, "onLayout: " );
    }

    /**
     * 将计划表信息转换成对应的开始-结束序号，只用到了低位48bit
     */
    private static ArrayList<Integer> forPeriodArray(long planTime) {
        // toBinaryString drops leading zeros, so the padding and reversal below leave bit 0 at
        // index 0, making each string index equal to its slot index.
        StringBuilder sb = new StringBuilder(Long.toBinaryString(planTime));
        ArrayList<Integer> planList = null;
        try {
            if (sb.length() < 48) {
                // 位数不足48bit时，在高位补0
                int count = 48 - sb.length();
                for (int i = 0; i < count; i++) {
                    sb.insert(0, "0");
                }
            }
            // 反转二进制字符串
            String str = sb.toString();
            char[] ss = str.toCharArray();
            int ssL = str.length();
            Log.e("长度------>", "" + ssL);
            Log.e("长度------>", "" + str);
            for (int i = 0; i < ssL / 2; i++) {
                char ss1 = ss[i];
                ss[i] = ss[ssL - i - 1];
                ss[ssL - i - 1] = ss1;
            }
            sb = new StringBuilder(String.valueOf(ss));
            Log.e("长度------>翻转", "" + sb);
            int start = 0;
            int end = 0;
            planList = new ArrayList<>();
            // Each '1' (char 49) starts a run, and the inner loop looks for the first '0' (char
            // 48) after it as the exclusive end. Example: a reversed string beginning "0110"
            // followed by zeros yields the pair (1, 3).
            for (int i = 0; i < sb.length(); ++i) {
                int nextPos = i + 1;

                // A set bit at index 47 that the outer loop reaches directly has no later
                // characters for the inner loop to scan, so it is reported here as (47, 48). This
                // happens when only bit 47 is set or right after a run that closed at 46.
                if (nextPos == sb.length() && sb.charAt(i) == 49) {
                    planList.add(47);
                    planList.add(48);
                }

                if (sb.charAt(i) == 49) {

                    for (int nnn = nextPos; nnn < sb.length(); ++nnn) {
                        if (nnn < sb.length() && sb.charAt(nnn) == 48) {
                            if (i == 0) {
                                start = 0;
                                planList.add(start);
                            } else {
                                start = i;
                                planList.add(start);
                            }

                            // This branch is reached only when index 47 holds '0', so a run ending
                            // there closes at 47.
                            if (nnn == 47) {
                                if (sb.charAt(47) == 49) {
                                    planList.add(48);
                                } else {
                                    planList.add(47);
                                }
                            } else {
                                end = nnn;
                                planList.add(end);
                            }
                            // Moving i to the '0' index makes the outer ++i resume just past it,
                            // so the same run is never reported twice.
                            i = nnn;

                            break;
                        }

                        // If the scan reaches the last index while still on '1', the run lasts to
                        // the end and closes at 48. Example: bits 46 and 47 set give (46, 48).
                        if (nnn == sb.length() - 1 && sb.charAt(nnn) == 49) {
                            if (i == 0) {
                                start = 0;
                                planList.add(start);
                            } else {
                                start = i;
                                planList.add(start);
                            }

                            planList.add(48);
                            i = nnn;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception discards the partial list, and the caller receives null.
            e.printStackTrace();
            return null;
        }
        return planList;
    }


    /**
     * 将计划表信息转换成对应的开始-结束时间段，精确到半小时，只用到了低位48bit
     */
    private static ArrayList<String> transformAlertPlanTime(long planTime) {
        // Uses the same padding, reversal and run scan as forPeriodArray, but turns each slot
        // index into a clock time: slot n begins n * 30 minutes after midnight.
        StringBuilder sb = new StringBuilder(Long.toBinaryString(planTime));
        ArrayList<String> planList = null;
        try {
            if (sb.length() < 48) {
                // 位数不足48bit时，在高位补0
                int count = 48 - sb.length();
                for (int i = 0; i < count; i++) {
                    sb.insert(0, "0");
                }
            }
            // 反转二进制字符串
            String str = sb.toString();
            char[] ss = str.toCharArray();
            int ssL = str.length();
            Log.e("长度------>", "" + ssL);
            Log.e("长度------>", "" + str);
            for (int i = 0; i < ssL / 2; i++) {
                char ss1 = ss[i];
                ss[i] = ss[ssL - i - 1];
                ss[ssL - i - 1] = ss1;
            }
            sb = new StringBuilder(String.valueOf(ss));
            Log.e("长度------>翻转", "" + sb);
            String start = "";
            String end = "";
            planList = new ArrayList<>();
            for (int i = 0; i < sb.length(); ++i) {
                int nextPos = i + 1;

                if (nextPos == sb.length() && sb.charAt(i) == 49) {
                    planList.add("23:30");
                    planList.add("24:00");
                }

                if (sb.charAt(i) == 49) {
                    // A new formatter and two calendars set to 00:00 are built for each run start,
                    // so the minute offsets added below always count from midnight.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                    Date startDate = formatter.parse("00:00");
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.setTime(startDate);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTime(startDate);

                    for (int nnn = nextPos; nnn < sb.length(); ++nnn) {
                        if (nnn < sb.length() && sb.charAt(nnn) == 48) {
                            // Example: a run from slot 3 to slot 5 adds 90 and 150 minutes, giving
                            // "01:30" and "02:30".
                            startCalendar.add(Calendar.MINUTE, i * 30);
                            endCalendar.add(Calendar.MINUTE, nnn * 30);

                            if (i == 0) {
                                start = "00:00";
                                planList.add(start);
                            } else {
                                start = formatter.format(startCalendar.getTime());
                                planList.add(start);
                            }

                            if (nnn == 47) {
                                if (sb.charAt(47) == 49) {
                                    planList.add("24:00");
                                } else {
                                    planList.add("23:30");
                                }
                            } else {
                                end = formatter.format(endCalendar.getTime());
                                planList.add(end);
                            }
                            i = nnn;

                            break;
                        }

                        if (nnn == sb.length() - 1 && sb.charAt(nnn) == 49) {
                            if (i == 0) {
                                start = "00:00";
                                planList.add(start);
                            } else {
                                startCalendar.add(Calendar.MINUTE, i * 30);
                                start = formatter.format(startCalendar.getTime());
                                planList.add(start);
                            }

                            // The end of the day is written literally as "24:00", because
                            // formatting 24 hours after midnight with HH:mm would show "00:00".
                            end = "24:00";
                            planList.add(end);
                            i = nnn;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A ParseException from parse, or any other failure, makes the method return null.
            e.printStackTrace();
            return null;
        }
        return planList;
    }

}
