/*
 * Wires one click listener onto the empty, error and no-network views of an EasyStatusView,
 * skipping any view that is missing. The loading view instead gets a listener that does nothing,
 * so it absorbs taps.
 */
package com.melrarel.cloudhome.utils;

import android.view.View;

import com.marno.easystatelibrary.EasyStatusView;

public class BaseCheckHelper {
    /**
     * A null view makes the method return without doing anything. Passing a null l clears any
     * click listener already set on the three status views.
     */
    public static void checkEasyStatusView(EasyStatusView easyStatusView, View.OnClickListener l){
        if(easyStatusView == null){
            return;
        }
        View emptyView = easyStatusView.getEmptyView();
        if(emptyView != null){
            emptyView.setOnClickListener(l);
        }

        View errorView = easyStatusView.getErrorView();
        if(errorView != null){
            errorView.setOnClickListener(l);
        }

        View noNetworkView = easyStatusView.getNoNetworkView();
        if(noNetworkView != null){
            noNetworkView.setOnClickListener(l);
        }

        View loadingView = easyStatusView.getLoadingView();
        if(loadingView != null){
            // 加载中时拦截点击,不做处理
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

}
