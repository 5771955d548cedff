// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, served by no registry).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The granted permissions; all is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when one of them is denied for good (no more prompts). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
