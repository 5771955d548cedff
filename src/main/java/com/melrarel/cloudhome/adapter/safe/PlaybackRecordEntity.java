/*
 * Wraps a playback record and computes its start time, timesLine, in epoch milliseconds once, at
 * construction. compareTo uses timesLine to sort entities newest first. File records take the time
 * from their path, and records carrying sTime scale it by 1000. Any other record, or a path that
 * fails to parse, keeps timesLine at 0.
 */
package com.melrarel.cloudhome.adapter.safe;

import android.util.Log;

import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PlaybackRecordEntity implements Comparable<PlaybackRecordEntity> ,PlaybackRecordInfo{
    private PlaybackRecordInfo baseInfo;

    public long getTimesLine() {
        return timesLine;
    }

    private long timesLine;

    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PlaybackRecordEntity(PlaybackRecordInfo info){
        this.baseInfo = info;

        if(info instanceof PlaybackRecordListInfoArgsType1){
            // The start time is taken from the date and time parts of the file name
            String name = ((PlaybackRecordListInfoArgsType1) info).recordPath;
            // recordPath must split into at least three '/' pieces, and the third into at least
            // three '_' parts, or the constructor throws ArrayIndexOutOfBoundsException;
            // "/d/rec_D_T.avi" gives time D and timeType "T.avi".
            String[] fileName = name.split("/");
            String[] nameType = fileName[2].split("_");
            String timeType = nameType[2];
            String time = nameType[1];

            String fileTime = (time + timeType).split("\n.")[0];

            Log.e("录像文件---",fileTime);

            fileTime = fileTime.replace(".avi","");
            try {
                timesLine= fileNameFormat.parse(fileTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(info instanceof PlaybackRecordListInfoArgsType0){
            timesLine = ((PlaybackRecordListInfoArgsType0) info).sTime * 1000L;
        }

    }

    @Override
    public int compareTo(PlaybackRecordEntity o) {
        // Arguments are reversed, so a record with timesLine 200 sorts ahead of one with 100.
        return Long.compare(o.timesLine, timesLine);
    }

    public PlaybackRecordInfo getBaseInfo() {
        return baseInfo;
    }
}
