/*
 * Makes a BaseSource response stream subscribe on the io scheduler, deliver on the Android main
 * thread, and let through only responses whose stateCode is 0, failing the stream otherwise.
 */
package com.melrarel.cloudhome.vms;

import com.melrarel.cloudhome.base.net.exception.DefaultErrorException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>检查数据是否有错及为空
 * <p>Function描述：</p>
 * <ol>
 * <li>线程切换</li>
 * <li>检查请求是否成功</li>
 * <li>检查数据是否为空</li>
 * </ol>
 * 检查业务状态，线程切换，检查数据是否为空
 */
public class VmsCheckTransformer<T extends BaseSource> implements ObservableTransformer<T, T> {
    private final boolean checkNull;

    public VmsCheckTransformer() {
        this(true);
    }

    public VmsCheckTransformer(boolean checkNull) {
        this.checkNull = checkNull;
    }


    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
                //切换工作线程
                .subscribeOn(Schedulers.io())
                //切换到主线程中返回结果
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<T, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(T result) throws Exception {
                        //返回为空
                        if (result == null) {
                            return Observable.error(new NullDataException());
                        }
                        //请求成功
                        if (result.returnState == null) {
                            // A response with no returnState is reported as missing data, not as a
                            // server error.
                            return Observable.error(new NullDataException());
                        }
                        // Comparing through Integer.valueOf(0).equals avoids unboxing, so a null
                        // stateCode fails the check instead of throwing NullPointerException.
                        if (Integer.valueOf(0).equals(result.returnState.getStateCode())) {
                            return Observable.just(result);
                        }
                        //返回错误
                        return Observable.error(new DefaultErrorException(result.returnState.getErrorCode(), "" + result.returnState.getErrorMsg()));
                    }
                });
    }
}
