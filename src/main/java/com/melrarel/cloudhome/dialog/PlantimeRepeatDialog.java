/*
 * Bare AbsDialogFragment subclass: canCancel returns false, the style and layout ids are both 0,
 * and setWindowAttributes does nothing.
 */
package com.melrarel.cloudhome.dialog;

import android.view.Window;

public class PlantimeRepeatDialog extends AbsDialogFragment{

    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }


    @Override
    protected void setWindowAttributes(Window window) {

    }



}
