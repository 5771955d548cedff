// Stand-in for TakePhoto's TakePhotoImpl (com.jph.takephoto, served by no registry): picks from
// the gallery through the platform's ACTION_PICK intent. The activity gets the picked image's Uri
// in onActivityResult with request code PICK_FROM_GALLERY (1006).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_GALLERY = 1006;

    private final Activity activity;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
    }

    @Override
    public void onPickFromGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        activity.startActivityForResult(pick, PICK_FROM_GALLERY);
    }
}
