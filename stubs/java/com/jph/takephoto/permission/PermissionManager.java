// Stand-in for TakePhoto's PermissionManager (com.jph.takephoto, served by no registry): checks
// and asks the platform's runtime permissions a TakePhoto call needs (reading storage for a
// gallery pick), and resumes a held call once they are granted. A denial drops the call.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

public final class PermissionManager {
    public static final int REQUEST_CODE = 2000;
    private static final String[] GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public enum TPermissionType {GRANTED, DENIED, WAIT, NOT_NEED}

    private PermissionManager() {
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!"onPickFromGallery".equals(method.getName())) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        for (String permission : GALLERY) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, GALLERY, REQUEST_CODE);
                return TPermissionType.WAIT;
            }
        }
        return TPermissionType.GRANTED;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return grantResults.length > 0 ? TPermissionType.GRANTED : TPermissionType.DENIED;
    }

    /**
     * The listener is never called in this stub, so a denial only writes a log line, unlike
     * TakePhoto, which reports a denial through the listener's takeFail.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getTarget(), invokeParam.getArgs());
            } catch (ReflectiveOperationException e) {
                Log.e("PermissionManager", "resuming " + invokeParam.getMethod().getName(), e);
            }
        } else if (type == TPermissionType.DENIED) {
            Log.w("PermissionManager", "permission denied, call dropped");
        }
    }
}
