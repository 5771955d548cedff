/*
 * Plays a list of bitmaps as a looping frame animation inside an image view, then releases them.
 * initAnimation wraps each bitmap in a frame, installs the drawable and starts it at once. The
 * frame getters read from that drawable, so they need initAnimation first. destroyImage stops
 * playback and recycles the same bitmaps, after which they can no longer be drawn.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melrarel.cloudhome.utils.dordato.MyAnimationDrawable;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnimationControl extends AppCompatImageView {

    public AnimationControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationControl(Context context) {
        this(context, null);
    }

    public AnimationControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private MyAnimationDrawable animationDrawable;
    /**
     * Duration of every frame in milliseconds; with 4 bitmaps one full cycle takes 4 × 500 = 2000
     * ms.
     */
    private int TIME = 500;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss");

    public void initAnimation(List<Bitmap> bitmapList ) {
        animationDrawable = new MyAnimationDrawable();
        // The list is kept by reference so destroyImage can walk the same bitmaps; frame i and
        // bitmap i share an index.
        this.bitmapList=bitmapList;
        for (int i = 0; i < bitmapList.size(); i++) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapList.get(i));
            animationDrawable.addFrame(bitmapDrawable, TIME);
        }
        AnimationControl.this.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);//是否重复播放
        animationDrawable.setRepeatCount(0);
        animationDrawable.setAnimationEndListener(new MyAnimationDrawable.AnimationEndListener() {
            @Override
            public void onEnd() {
            }
        });
        animationDrawable.start();//执行AnimationDrawable动画绘制

    }
    public Drawable getCurrentDrawable(){
       return animationDrawable.getCurrent();
    }
    public Drawable getIndexDrawable(int index){
        return animationDrawable.getFrame(index);
    }

    private List<Bitmap> bitmapList;
    public void destroyImage() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            AnimationControl.this.setImageDrawable(null);
            // Each frame's callback is cleared before its bitmap is recycled, so no frame still
            // points back at this view.
            for (int i = 0; i < bitmapList.size(); i++) {
                animationDrawable.getFrame(i).setCallback(null);
                Bitmap bitmap = bitmapList.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            animationDrawable.setCallback(null);
        }
    }
}
