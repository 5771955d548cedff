/*
 * Wraps a data payload with an error code, failure details and a url. isNull is true when data is
 * null, or when data is a Nullable whose own isNull is true.
 */
package com.melrarel.cloudhome.entity.base;

import com.melrarel.cloudhome.base.interfaces.Nullable;

import java.io.Serializable;

public class BaseEntity<T> implements Nullable, Serializable {

    public String errorCode;
    public String failureDetails;
    public String url;
    public T data;

    @Override
    public boolean isNull() {
        if (data == null) return true;
        if (data instanceof Nullable) return ((Nullable)data).isNull();
        return false;
    }

}
