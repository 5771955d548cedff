// Stand-in for TakePhoto's TakePhoto interface (com.jph.takephoto, served by no registry).
package com.jph.takephoto.app;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {
    /** Opens the platform's gallery picker; the picked image returns to onActivityResult with request code 1006. */
    void onPickFromGallery();

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
