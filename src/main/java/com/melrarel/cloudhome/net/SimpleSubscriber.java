package com.melrarel.cloudhome.net;

import android.util.Log;

import rx.Subscriber;

/**
 * RxJava 1 subscriber for callers that only need onNext.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("SimpleSubscriber", "onError: " + e);
    }
}
