package com.melrarel.cloudhome.base.interfaces;

/**
 * Implemented by response wrappers whose payload may be missing.
 */
public interface Nullable {
    boolean isNull();
}
