/*
 * Lists NVR playback recordings, showing each record's start time and a record-type label with its
 * icon, and colours the row at playPosition as the one being played. Items come in two shapes.
 * PlaybackRecordListInfoArgsType0 carries a start time in seconds and a numeric recordType.
 * PlaybackRecordListInfoArgsType1 carries only a path, from which both the time and the type are
 * parsed. setPlayPosition redraws every row so the highlight moves.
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

public class NvrBackPlayAdapter extends BaseQuickAdapter<PlaybackRecordInfo, BaseViewHolder> {

    /**
     * A negative start value matches no adapter position, so no row is highlighted until
     * setPlayPosition is called.
     */
    private int playPosition = -8;

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        notifyDataSetChanged();
    }

    public NvrBackPlayAdapter(int layoutResId, List<PlaybackRecordInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaybackRecordInfo item) {
        // record_rl is hidden on every bind, whatever the item type.
        helper.getView(R.id.record_rl).setVisibility(View.GONE);
        // Formatters are built per bind: format reads compact 14-digit timestamps taken from the
        // path, and format1 renders the shown text, both in the phone's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(item instanceof PlaybackRecordListInfoArgsType0){
            PlaybackRecordListInfoArgsType0 show = (PlaybackRecordListInfoArgsType0) item;
            // sTime is in seconds; multiplying by the long 1000L avoids the int overflow that any
            // value above about 2,147,483 seconds would cause.
            helper.setText(R.id.start_time, format1.format(new Date(show.sTime*1000L)));
            // Each case is a single bit value, so a combined value such as 6 (2 plus 4) matches no
            // case and falls to the default label.
            switch (show.recordType){
                case 1:
                    helper.setText(R.id.record_type, "手动侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.handle);
                    break;
                case 2:
                    helper.setText(R.id.record_type, "计划录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.plan);
                    break;
                case 4:
                    helper.setText(R.id.record_type, "移动侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                    break;
                case 8:
                    helper.setText(R.id.record_type, "声音侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
                case 16:
                    helper.setText(R.id.record_type, "IO侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
                case 32:
                    helper.setText(R.id.record_type, "温度侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
                    break;
                case 64:
                    helper.setText(R.id.record_type, "湿度侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.humidness);
                    break;
                case 128:
                    helper.setText(R.id.record_type, "人形侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                    break;
                default:
                    helper.setText(R.id.record_type, "其他侦测录像");
                    helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                    break;
            }
        }

        if(item instanceof PlaybackRecordListInfoArgsType1){
            PlaybackRecordListInfoArgsType1 show = (PlaybackRecordListInfoArgsType1) item;
            // Expects at least three slash-separated parts, with the third holding at least three
            // underscore-separated fields. A name like x_YYYYMMDD_HHMMSS.ext gives date YYYYMMDD
            // and start HHMMSS.ext, joined into YYYYMMDDHHMMSS.ext. Shorter paths throw an
            // out-of-bounds exception, which is not caught here.
            String path = show.recordPath;
            String[] arr = path.split("/");
            String start = arr[2].split("_")[2];
            String dateStr = arr[2].split("_")[1] + start;
            // split takes a regular expression, a newline followed by any character, so for a path
            // without a newline split1[0] is the whole joined string.
            String[] split1 = dateStr.split("\n.");
            String time[] = start.split("\n.");
            try {
                helper.setText(R.id.start_time, format1.format(format.parse(split1[0])));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The default label is set first and each matching keyword overwrites it, so the last
            // matching check in this order wins; a path containing both schedule and MDalarm shows
            // the MDalarm label.
            helper.setText(R.id.record_type, "其他侦测录像");
            helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            if(show.recordPath.contains("schedule")) {
                helper.setText(R.id.record_type, "计划录像");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            }
            if(show.recordPath.contains("MDalarm")) {
                helper.setText(R.id.record_type, "移动侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
            }
            if(show.recordPath.contains("SDalarm")) {
                helper.setText(R.id.record_type, "声音侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
            }
            if(show.recordPath.contains("IOalarm")) {
                helper.setText(R.id.record_type, "IO侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.io);
            }
            if(show.recordPath.contains("HDalarm")) {
                helper.setText(R.id.record_type, "湿度侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.humidness);
            }
            if(show.recordPath.contains("HMalarm")) {
                helper.setText(R.id.record_type, "人体侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.body);
            }
            if(show.recordPath.contains("manual")) {
                helper.setText(R.id.record_type, "手动报警");
                helper.setImageResource(R.id.type_img, R.mipmap.handle);
            }
            if(show.recordPath.contains("BKalarm")) {
                helper.setText(R.id.record_type, "门铃报警");
                helper.setImageResource(R.id.type_img, R.mipmap.door_ring);
            }
            if(show.recordPath.contains("FDalarm")) {
                helper.setText(R.id.record_type, "人脸侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
            }
            if(show.recordPath.contains("LMalarm")) {
                helper.setText(R.id.record_type, "留言侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.voice_message);
            }
            if(show.recordPath.contains("CLalarm")) {
                helper.setText(R.id.record_type, "越线侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.yuexian);
            }
            if(show.recordPath.contains("TDalarm")) {
                helper.setText(R.id.record_type, "温度侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
            }
        }

        // Rows that do not match get the normal colours explicitly, which resets recycled views
        // that were highlighted before.
        if(playPosition==helper.getAdapterPosition()){
            helper.setTextColorRes(R.id.start_time, R.color.c_txt_blue);
            helper.setTextColorRes(R.id.record_type, R.color.c_txt_blue);
        }else{
            helper.setTextColorRes(R.id.start_time, R.color.c_txt_25);
            helper.setTextColorRes(R.id.record_type, R.color.c_txt_25);
        }
    }

}
