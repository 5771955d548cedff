/*
 * Shows cloud-stored videos as list rows with a start time, a type label and icon, and a blue time
 * colour on the chosen row. The owner sets the chosen row through setChoseViewPosition, which
 * stores it in choisePosition and lastPositon. That method redraws only when a highlight must
 * appear or be cleared, and convert reads choisePosition on each bind. indexOf maps a video back
 * to its row.
 */
package com.melrarel.cloudhome.adapter.cloudbackplay;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.playback.IvyVideo;
import com.melrarel.cloudhome.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudBackAdapter extends BaseQuickAdapter<IvyVideo, BaseViewHolder> {

    /**
     * One formatter serves every bind of this adapter, using the default locale and time zone.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 选择的item pos
     */
    private int choisePosition = -1;
    private int scrollMaxItemCount = 50;
    /**
     * Holds the choice from the previous setChoseViewPosition call; -1 means no row was
     * highlighted then.
     */
    private int lastPositon = -1;


    public CloudBackAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, IvyVideo item) {
        // Both branches set the colour, so a recycled row never keeps another row's blue.
        if (helper.getPosition() == choisePosition) {
            helper.setTextColorRes(R.id.time, R.color.bg_blue);
        } else {
            helper.setTextColorRes(R.id.time, R.color.c_txt_66);
        }
        // getStartTime is in seconds, and 1000L turns it into long milliseconds for Date.
        helper.setText(R.id.time, sf.format(new Date(item.getStartTime() * 1000L)));
        helper.setVisible(R.id.down_file, false);

        setType(helper, item);

    }

    private void setType(BaseViewHolder helper, IvyVideo item) {
        // Any enum constant not listed falls to the default label with the sound icon. LIVE and
        // MOTION share the motion icon.
        switch (item.getVideoType()) {
            case LIVE:
                helper.setText(R.id.tv_record_type, "正常情况");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
                break;
            case MOTION:
                helper.setText(R.id.tv_record_type,"移动侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_yidongzhnece_s);
                break;
            case TEMPERATURE:
                helper.setImageResource(R.id.type_img,R.mipmap.icon_wenduzhence_s);
                helper.setText(R.id.tv_record_type,"温度侦测报警");
                break;
            case IO:
                helper.setImageResource(R.id.type_img,R.mipmap.io);
                helper.setText(R.id.tv_record_type,"IO侦测报警");
                break;
            case HUMIDITY:
                helper.setImageResource(R.id.type_img,R.mipmap.humidness);
                helper.setText(R.id.tv_record_type,"湿度侦测报警");
                break;
            case HUMAN:
                helper.setImageResource(R.id.type_img,R.mipmap.body);
                helper.setText(R.id.tv_record_type,"人形侦测报警");
                break;
            case FACE:
                helper.setImageResource(R.id.type_img,R.mipmap.yuexian);
                helper.setText(R.id.tv_record_type,"越线侦测报警");
                break;
            case SOUND:
                helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
                helper.setText(R.id.tv_record_type,"声音侦测报警");
                break;
            default:
                helper.setText(R.id.tv_record_type,"留言侦测报警");
                helper.setImageResource(R.id.type_img,R.mipmap.icon_shengyinzhence_s);
                break;
        }
    }

    /**
     * Returns -1 for a null or empty list. Otherwise it returns the List.indexOf result, which is
     * -1 when no element equals the given video.
     */
    public int indexOf(IvyVideo currCloudVideo) {
        List<IvyVideo> data = getData();
        if (null != data && data.size() > 0) {
            return data.indexOf(currCloudVideo);
        }
        return -1;
    }

    public void refreshCloudVideoTime(String video_time) {
        if (null == getData()) {
            return;
        }

        if (-1 != choisePosition && choisePosition < getData().size()) {
            IvyVideo ivyVideo = getData().get(choisePosition);
            if (null == ivyVideo) {
                return;
            }
        }
    }

    /**
     * For example, calls with 3 and then -1 both redraw, the second one clearing row 3, while -1
     * followed by -1 redraws nothing.
     */
    public void setChoseViewPosition(int position) {
        choisePosition = position  ;
        // Passing -1 stores no choice; the redraw runs when a row was highlighted before, so the
        // old highlight is cleared.
        if (-1 != choisePosition || -1 != lastPositon) {
            notifyDataSetChanged();
        }
        lastPositon = choisePosition;
    }
}
