// Stand-in for TakePhoto's InvokeListener (com.jph.takephoto, served by no registry): decides
// whether a TakePhoto call may run now.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
