package com.melrarel.cloudhome.base.net;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Observer of the screens' requests: the subscription joins the screen's CompositeDisposable, so
 * it ends with the screen. Subclasses implement onNext and may override the rest.
 */
public abstract class CloudObserver<T> implements Observer<T> {

    private final CompositeDisposable compositeDisposable;

    public CloudObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("CloudObserver", "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
