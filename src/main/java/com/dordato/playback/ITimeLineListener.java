/*
 * TimeLineView calls these while drawing, to color each record type, and while a drag moves its
 * centre time.
 */
package com.dordato.playback;

public interface ITimeLineListener {
    /**
     * 绘制某类录像前调用，回调中用 setCloudVideoColor 设置该类的颜色
     */
    void onSetCloudVideoColor(EVideoType eVideoType);

    void onTimeScrollStart();

    void onTimeScrollMove(long time);

    void onTimeScrollEnd(long time);
}
