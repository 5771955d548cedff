package com.melrarel.cloudhome.utils.dordato;

import android.graphics.drawable.AnimationDrawable;

/**
 * A looping AnimationDrawable that can stop after a number of rounds and tell when it does. A
 * repeat count of 0 loops without end.
 */
public class MyAnimationDrawable extends AnimationDrawable {

    private int repeatCount;
    private int rounds;
    private AnimationEndListener animationEndListener;

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    /**
     * Runs at each frame change; from the last frame it would wrap to the first, which ends a
     * round.
     */
    @Override
    public void run() {
        if (repeatCount > 0 && getCurrent() == getFrame(getNumberOfFrames() - 1) && ++rounds >= repeatCount) {
            rounds = 0;
            stop();
            if (animationEndListener != null) {
                animationEndListener.onEnd();
            }
            return;
        }
        super.run();
    }

    public interface AnimationEndListener {
        void onEnd();
    }
}
