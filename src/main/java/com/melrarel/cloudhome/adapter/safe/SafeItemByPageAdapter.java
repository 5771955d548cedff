/*
 * Binds PlaybackRecordEntity rows by reading each wrapped record and filling the dir text with its
 * start time, plus a type label and icon. PlaybackRecordListInfoArgsType0 records take these from
 * their sTime and recordType fields. PlaybackRecordListInfoArgsType1 records take them from
 * recordPath, parsed the same way PlaybackRecordEntity parses it, plus keyword matching. The time
 * is computed again here rather than read from getTimesLine, so a parsing change in one place must
 * also be made in the other for the shown time to match timesLine.
 */
package com.melrarel.cloudhome.adapter.safe;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;
import com.melrarel.cloudhome.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SafeItemByPageAdapter extends BaseQuickAdapter<PlaybackRecordEntity,BaseViewHolder> {
    public SafeItemByPageAdapter(int layoutResId, List<PlaybackRecordEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaybackRecordEntity recordEntity) {

        PlaybackRecordInfo info = recordEntity.getBaseInfo();

        // Hidden for every row, whichever branch runs below.
        helper.getView(R.id.record_rl).setVisibility(View.GONE);

        // Both formats use the default locale and time zone, so a time parsed from a file name is
        // shown with the same wall-clock digits.
        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if(info instanceof PlaybackRecordListInfoArgsType0){
            PlaybackRecordListInfoArgsType0 type0 = (PlaybackRecordListInfoArgsType0)info;

            // sTime is scaled by 1000 into the milliseconds Date expects; for an sTime of 60 the
            // Date gets 60000 ms.
            long startTime = ((PlaybackRecordListInfoArgsType0) info).sTime*1000L;
            helper.setText(R.id.dir,displayFormat.format(new Date(startTime)));
            // recordType values 0 through 7 each get a label, such as 0 for a scheduled recording
            // or 6 for humidity detection. Any other value, negatives included, falls to the
            // "other detection" default. Several icons are shared: cases 3, 4 and default use
            // icon_shengyinzhence_s, and cases 2 and 7 use icon_yidongzhnece_s.
            switch (type0.recordType){
                case 0:
                    helper.setText(2131297596,"计划侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.plan);
                    break;
                case 1:
                    helper.setText(2131297596,"手动侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.handle);
                    break;
                case 2:
                    helper.setText(2131297596,"移动侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                    break;
                case 3:
                    helper.setText(2131297596,"声音侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
                case 4:
                    helper.setText(2131297596,"IO侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
                case 5:
                    helper.setText(2131297596,"温度侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
                    break;
                case 6:
                    helper.setText(2131297596,"湿度侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.humidness);
                    break;
                case 7:
                    helper.setText(2131297596,"人形侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                    break;
                default:
                    helper.setText(2131297596,"其他侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
            }


        }
        if (info instanceof PlaybackRecordListInfoArgsType1){
            PlaybackRecordListInfoArgsType1 fileItemInfo = (PlaybackRecordListInfoArgsType1)info;

            String name = fileItemInfo.recordPath;
            // recordPath must split into at least three '/' pieces, and the third into at least
            // three '_' parts, or binding throws ArrayIndexOutOfBoundsException. For
            // "/d/rec_D_T.avi", time is D and timeType is "T.avi".
            String[] fileName = name.split("/");
            String[] nameType = fileName[2].split("_");
            String timeType = nameType[2];
            String time = nameType[1];

            String[] type = fileName[2].split("_");

            String lastType = type[2];

            // The date part and the time part with its extension are joined here. Text from the
            // first newline followed by any character is dropped; a name without a newline passes
            // whole.
            String fileTime = (time + timeType).split("\n.")[0];
            String[] newFileTime = lastType.split("\n.");

            Log.e("录像文件---",fileTime);

            // Removing ".avi" leaves the 14 digits fileNameFormat expects, while other extensions
            // stay in place. On a ParseException the trace is printed and the dir text is not set.
            fileTime = fileTime.replace(".avi","");
            try {
                Date date = fileNameFormat.parse(fileTime);
                helper.setText(R.id.dir,displayFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // These checks are not exclusive, so the last matching keyword in this order sets the
            // label and icon. A path holding both "schedule" and "MDalarm" shows the MDalarm
            // label. With no match, the default label and icon set first remain.
            helper.setText(2131297596,"其他侦测录像");
            helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            // Keywords are matched against the whole recordPath, directory pieces included, not
            // only the file-name piece used for the time.
            if (fileItemInfo.recordPath.contains("schedule")){
                helper.setText(2131297596,"计划侦测录像");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            }
            if (fileItemInfo.recordPath.contains("MDalarm")){
                helper.setText(2131297596,"移动侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
            }
            if (fileItemInfo.recordPath.contains("SDalarm")){
                helper.setText(2131297596,"声音侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            }
            if (fileItemInfo.recordPath.contains("IOalarm")){
                helper.setText(2131297596,"IO侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.io);
            }
            if (fileItemInfo.recordPath.contains("HDalarm")){
                helper.setText(2131297596,"湿度侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.humidness);
            }
            if (fileItemInfo.recordPath.contains("HMalarm")){
                helper.setText(2131297596,"人体侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.body);
            }
            // Unlike the other keywords, "manual" has no "alarm" suffix, so any occurrence of that
            // word in the path matches it.
            if (fileItemInfo.recordPath.contains("manual")){
                helper.setText(2131297596,"手动报警");
                helper.setImageResource(R.id.type_img, R.mipmap.handle);
            }
            if (fileItemInfo.recordPath.contains("BKalarm")){
                helper.setText(2131297596,"门铃报警");
                helper.setImageResource(R.id.type_img, R.mipmap.door_ring);
            }
            if (fileItemInfo.recordPath.contains("FDalarm")){
                helper.setText(2131297596,"人脸侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
            }
            if (fileItemInfo.recordPath.contains("LMalarm")){
                helper.setText(2131297596,"留言侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.voice_message);
            }
            if (fileItemInfo.recordPath.contains("CLalarm")){
                helper.setText(2131297596,"越线侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.yuexian);
            }

            // TDalarm is tested last, so its temperature label and icon override every other
            // keyword found in the same path.
            if (fileItemInfo.recordPath.contains("TDalarm")){
                helper.setText(2131297596,"温度侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
            }
        }


    }
}
