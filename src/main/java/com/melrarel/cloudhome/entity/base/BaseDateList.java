/*
 * Wraps a payload in dateList together with an error code and failure details. isNull is true when
 * the payload is null, or when it is a Nullable whose own isNull is true.
 */
package com.melrarel.cloudhome.entity.base;

import com.melrarel.cloudhome.base.interfaces.Nullable;

import java.io.Serializable;

public class BaseDateList<T> implements Nullable, Serializable {

    public T dateList;
    public String errorCode;
    public String failureDetails;

    @Override
    public boolean isNull() {
        if (dateList == null) return true;
        if (dateList instanceof Nullable) return ((Nullable)dateList).isNull();
        return false;
    }

}
