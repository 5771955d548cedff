package com.melrarel.cloudhome.base.net.repository;

import android.text.TextUtils;

import com.melrarel.cloudhome.base.net.RetrofitHelp;
import com.melrarel.cloudhome.base.net.RetrofitHelpVms;
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException;
import com.melrarel.cloudhome.entity.base.BaseDateList;
import com.melrarel.cloudhome.entity.base.BaseEntity;
import com.melrarel.cloudhome.vms.BaseSource;
import com.melrarel.cloudhome.vms.NullDataException;
import com.melrarel.cloudhome.vms.VmsCheckTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Every wrapper runs the request on the io scheduler and delivers on the main thread. An
 * envelope whose errorCode is set becomes a DefaultErrorException; an empty errorCode is success.
 */
public abstract class BaseRepository<S> {

    private S service;

    public abstract Class<S> bindService();

    public S getService() {
        if (service == null) {
            service = RetrofitHelp.getInstance().create(bindService());
        }
        return service;
    }

    /**
     * Built on each call, so a session cleared by RetrofitHelpVms.clearInstance is not reused.
     */
    public S getServiceVms() {
        return RetrofitHelpVms.getInstance().create(bindService());
    }

    /**
     * The session of the last VMS login rides on the VMS client itself.
     */
    public S getLoginServiceVms() {
        return getServiceVms();
    }

    /**
     * Emits the envelope itself.
     */
    protected <T extends BaseEntity> Observable<T> checkNet(Observable<? extends T> observable) {
        return noDeal(observable).flatMap(entity -> TextUtils.isEmpty(entity.errorCode)
                ? Observable.<T>just(entity)
                : Observable.<T>error(new DefaultErrorException(entity.errorCode, entity.failureDetails)));
    }

    /**
     * Emits the envelope's data, which must be present.
     */
    protected <T> Observable<T> sepaCheckNet(Observable<BaseEntity<T>> observable) {
        return checkNet(observable).flatMap(entity -> entity.isNull()
                ? Observable.<T>error(new NullDataException())
                : Observable.just(entity.data));
    }

    protected <T> Observable<BaseDateList<T>> checkDateList(Observable<BaseDateList<T>> observable) {
        return noDeal(observable).flatMap(list -> TextUtils.isEmpty(list.errorCode)
                ? Observable.just(list)
                : Observable.<BaseDateList<T>>error(new DefaultErrorException(list.errorCode, list.failureDetails)));
    }

    /**
     * Thread switch only: the caller reads the answer's own error fields.
     */
    @SuppressWarnings("unchecked")
    protected <T> Observable<T> noDeal(Observable<? extends T> observable) {
        return ((Observable<T>) observable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * VMS answers: returnState.stateCode 0 is success.
     */
    protected <T extends BaseSource> Observable<T> checkNet2(Observable<T> observable) {
        return observable.compose(new VmsCheckTransformer<T>());
    }
}
