/*
 * Binds raw playback records into list rows, filling a row only for file records, which are
 * PlaybackRecordListInfoArgsType1. For those it parses the start time out of recordPath into the
 * dir text. It also picks a type label and icon from keywords found in the path. Other records
 * only get the record_rl view hidden.
 */
package com.melrarel.cloudhome.adapter.safe;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ivyio.sdk.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;
import com.melrarel.cloudhome.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SafeItemAdapter extends BaseQuickAdapter<PlaybackRecordInfo,BaseViewHolder> {
    public SafeItemAdapter(int layoutResId, List<PlaybackRecordInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlaybackRecordInfo item) {

        // Runs for every row before the type check, so record_rl stays hidden whatever the record
        // is.
        helper.getView(R.id.record_rl).setVisibility(View.GONE);
        boolean isSdkRecord = item instanceof PlaybackRecordListInfoArgsType0;

        if (item instanceof  PlaybackRecordListInfoArgsType1){
            PlaybackRecordListInfoArgsType1 fileItemInfo = (PlaybackRecordListInfoArgsType1)item;

            String name = fileItemInfo.recordPath;
            // recordPath must split into at least three '/' pieces, and the third into at least
            // three '_' parts, or binding throws ArrayIndexOutOfBoundsException; a leading '/'
            // makes piece 0 empty.
            String[] fileName = name.split("/");
            String[] nameType = fileName[2].split("_");
            String timeType = nameType[2];
            String time = nameType[1];

            String[] type = fileName[2].split("_");

            String lastType = type[2];

            // The split keeps only the text before the first newline followed by any character,
            // and a name without a newline passes whole. That leaves fileTime as the date part
            // followed by the time part and its extension.
            String fileTime = (time + timeType).split("\n.")[0];
            String[] newFileTime = lastType.split("\n.");

            Log.e("录像文件---",fileTime);

            SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // DateFormat.parse reads only as far as the pattern needs, so the ".avi" still on
                // fileTime does not stop parsing. On failure the trace is printed and the dir text
                // is not set.
                Date date = fileNameFormat.parse(fileTime);
                helper.setText(R.id.dir,displayFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // These checks are independent, so when several keywords appear anywhere in the path,
            // the last match wins. If none matches, the default label and icon set first remain.
            helper.setText(2131297596,"其他侦测录像");
            helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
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
            if (fileItemInfo.recordPath.contains("TDalarm")){
                helper.setText(2131297596,"温度侦测报警");
                helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
            }
        }


    }
}
