/*
 * Shows a loading popup fixed at 100 dp square, converting that size to pixels with the context
 * saved by the constructor.
 */
package com.melrarel.cloudhome.activity;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.melrarel.cloudhome.utils.DensitiyUtil;

public class LoadingPopup extends LoadingPopupView {

    /**
     * Kept because the two size overrides need a context for the dp conversion.
     */
    Context context;


    public LoadingPopup(Context context, int bindLayoutId) {
        super(context, bindLayoutId);
        this.context=context;

    }

    @Override
    protected int getPopupWidth() {
        return DensitiyUtil.dip2px(context,100);
    }

    @Override
    protected int getPopupHeight() {
        return DensitiyUtil.dip2px(context,100);
    }
}
