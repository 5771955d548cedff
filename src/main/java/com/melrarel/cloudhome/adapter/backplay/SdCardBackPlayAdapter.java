/*
 * Binds SD-card playback records into list rows, showing each record's start time, a type label
 * and icon, and a blue highlight on the row being played. Items come in two shapes. Type0 records
 * carry epoch seconds and a numeric type code. Type1 records carry a path whose segments hold the
 * time and an event marker. The owner calls setPlayPosition with the playing row, which redraws
 * every row, and convert then colours each row against that shared position.
 */
package com.melrarel.cloudhome.adapter.backplay;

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

public class SdCardBackPlayAdapter extends BaseQuickAdapter<PlaybackRecordInfo, BaseViewHolder> {

    /**
     * Starts at -8, which matches no adapter position (those are 0 or more, or -1 when unbound),
     * so no row is highlighted until setPlayPosition is called.
     */
    private int playPosition=-8;

    public SdCardBackPlayAdapter(int layoutResId, List<PlaybackRecordInfo> data) {
        super(layoutResId, data);
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Redraws all rows rather than two, because the previously playing row is not stored and its
     * blue colour still has to be reset.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaybackRecordInfo item) {
        // Hidden on every bind, for both record shapes, so a recycled row never shows it.
        helper.getView(R.id.record_rl).setVisibility(View.GONE);
        // sfOld parses the compact 14-digit string built from a Type1 path, and sfNew is the
        // display format for both shapes. Both use the default locale and time zone.
        SimpleDateFormat sfOld = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (item instanceof PlaybackRecordListInfoArgsType0) {
            PlaybackRecordListInfoArgsType0 record = (PlaybackRecordListInfoArgsType0) item;
            // sTime is in seconds. Multiplying by 1000L makes the product a long in milliseconds,
            // so 3,000,000 s becomes 3,000,000,000 ms rather than overflowing an int.
            helper.setText(R.id.time,sfNew.format(new Date(record.sTime * 1000L)));
            // Codes 0 to 7 each get their own label. Codes 2 and 7 share the motion icon, and 3, 4
            // and any unknown code share the sound icon.
            switch (record.recordType) {
                case 0:
                    helper.setText(R.id.tv_record_type, "计划录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.plan);
                    break;
                case 1:
                    helper.setText(R.id.tv_record_type, "手动侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.handle);
                    break;
                case 2:
                    helper.setText(R.id.tv_record_type, "移动侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
                    break;
                case 3:
                    helper.setText(R.id.tv_record_type, "声音侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
                    break;
                case 4:
                    helper.setText(R.id.tv_record_type, "IO侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
                    break;
                case 5:
                    helper.setText(R.id.tv_record_type, "温度侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_wenduzhence_s);
                    break;
                case 6:
                    helper.setText(R.id.tv_record_type, "湿度侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.humidness);
                    break;
                case 7:
                    helper.setText(R.id.tv_record_type, "人形侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
                    break;
                default:
                    helper.setText(R.id.tv_record_type, "其他侦测录像");
                    helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
                    break;
            }
        }

        if (item instanceof PlaybackRecordListInfoArgsType1) {
            PlaybackRecordListInfoArgsType1 record = (PlaybackRecordListInfoArgsType1) item;
            // The path needs at least three '/' segments, and the third segment needs at least
            // three '_' fields, or the array lookups throw. Fields 1 and 2 of that segment are
            // joined into the string sfOld parses, so a segment name_D_T yields D followed by T.
            String[] recordPathSplit = record.recordPath.split("/");
            String[] recordPathSplit1 = recordPathSplit[2].split("_");
            String time = recordPathSplit1[2];
            String recordSplitTime = recordPathSplit1[1];
            String recordTime = recordSplitTime + time;
            // The regex "\n." matches a newline followed by any character, so only the text before
            // the first such pair is kept. Without a newline the string stays unchanged.
            String[] split = recordTime.split("\n.");
            recordTime = split[0];
            String format_time = (time.split("\n."))[0];
            try {
                // If parsing fails, the trace is printed and the time view keeps its previous
                // text, which on a recycled row is another item's time.
                helper.setText(R.id.time,sfNew.format(sfOld.parse(recordTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // These are separate ifs rather than else-ifs, so when a path contains several markers
            // the last matching check sets the label and icon. If no marker matches, the default
            // label and icon set below remain.
            helper.setText(R.id.tv_record_type, "其他侦测录像");
            helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
            if (record.recordPath.contains("schedule")) {
                helper.setText(R.id.tv_record_type, "计划录像");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
            }

            if (record.recordPath.contains("MDalarm")){
                helper.setText(R.id.tv_record_type, "移动侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
            }

            if (record.recordPath.contains("SDalarm")) {
                helper.setText(R.id.tv_record_type, "声音侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
            }

            if (record.recordPath.contains("IOalarm")){
                helper.setText(R.id.tv_record_type, "IO侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.io);
            }

            if (record.recordPath.contains("HDalarm")){
                helper.setText(R.id.tv_record_type, "湿度侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.humidness);
            }

            if(record.recordPath.contains("HMalarm")){
                helper.setText(R.id.tv_record_type, "人体侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.body);
            }

            // Markers match as substrings anywhere in the whole path, so a directory name
            // containing one also counts.
            if (record.recordPath.contains("manual")) {
                helper.setText(R.id.tv_record_type, "手动报警");
                helper.setImageResource(R.id.type_img,R.mipmap.handle);
            }

            if (record.recordPath.contains("BKalarm")) {
                helper.setText(R.id.tv_record_type, "门铃报警");
                helper.setImageResource(R.id.type_img,R.mipmap.door_ring);
            }

            if (record.recordPath.contains("FDalarm")){
                helper.setText(R.id.tv_record_type, "人脸侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
            }

            if (record.recordPath.contains("LMalarm")){
                helper.setText(R.id.tv_record_type, "留言侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.voice_message);
            }

            if (record.recordPath.contains("CLalarm")){
                helper.setText(R.id.tv_record_type, "越线侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.yuexian);
            }

            if (record.recordPath.contains("TDalarm")){
                helper.setText(R.id.tv_record_type, "温度侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_wenduzhence_s);
            }
        }
        // Both branches set both colours on every bind, so a recycled view cannot keep a stale
        // blue highlight.
        if(playPosition == helper.getAdapterPosition()){
            helper.setTextColorRes(R.id.time,R.color.c_txt_blue);
            helper.setTextColorRes(R.id.tv_record_type,R.color.c_txt_blue);
        }else{
            helper.setTextColorRes(R.id.time,R.color.c_txt_25);
            helper.setTextColorRes(R.id.tv_record_type,R.color.c_txt_25);
        }

    }
}
