// Stand-in for EasyStatusView (com.marno.easystatelibrary, served by no registry): a FrameLayout
// around the screen's content that shows either the content or one of the empty, error,
// no-network and loading views. Those views are plain ones made here; nothing the app calls shows
// the no-network one.
package com.marno.easystatelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EasyStatusView extends FrameLayout {
    private final View emptyView;
    private final View errorView;
    private final View noNetworkView;
    private final View loadingView;

    public EasyStatusView(Context context) {
        this(context, null);
    }

    public EasyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = text(context, "暂无数据");
        errorView = text(context, "加载失败，点击重试");
        noNetworkView = text(context, "网络不可用，点击重试");
        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout loading = new FrameLayout(context);
        loading.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = loading;
        for (View view : new View[]{emptyView, errorView, noNetworkView, loadingView}) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getErrorView() {
        return errorView;
    }

    public View getNoNetworkView() {
        return noNetworkView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void content() {
        show(null);
    }

    public void empty() {
        show(emptyView);
    }

    public void error() {
        show(errorView);
    }

    public void loading() {
        show(loadingView);
    }

    /** Shows one state view over nothing, or the content (the layout's own children) when state is null. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == emptyView || child == errorView || child == noNetworkView || child == loadingView;
            child.setVisibility(isState ? (child == state ? VISIBLE : GONE) : (state == null ? VISIBLE : GONE));
        }
    }
}
