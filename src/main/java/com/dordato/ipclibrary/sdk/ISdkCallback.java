package com.dordato.ipclibrary.sdk;

/**
 * Result of a library call, posted on the main thread: onSuccess with the call's data, onError with
 * the device's result code, or onLoginError with the login result (15 = factory credentials).
 */
public interface ISdkCallback<T> {
    void onSuccess(T t);

    void onError(int errorCode);

    void onLoginError(int errorCode);
}
