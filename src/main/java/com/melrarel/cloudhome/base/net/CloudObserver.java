package com.melrarel.cloudhome.base.net;

import android.util.Log;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Observer of the screens' requests: the subscription joins the screen's CompositeDisposable, so
 * it ends with the screen. Subclasses implement onNext and may override the rest.
 * <p>
 * The parameters are marked @Nullable against Observer's @NonNull: with the two in conflict,
 * Kotlin reads them as platform types, so the screens may override them as T or T?, Throwable or
 * Throwable?, as they do.
 */
public abstract class CloudObserver<T> implements Observer<T> {

    private final CompositeDisposable compositeDisposable;

    public CloudObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(@Nullable Disposable d) {
        compositeDisposable.add(d);
    }

    @Override
    public abstract void onNext(@Nullable T t);

    @Override
    public void onError(@Nullable Throwable e) {
        Log.e("CloudObserver", "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
