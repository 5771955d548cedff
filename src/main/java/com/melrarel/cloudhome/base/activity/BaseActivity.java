package com.melrarel.cloudhome.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.marno.easystatelibrary.EasyStatusView;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.activity.LoadingPopup;
import com.melrarel.cloudhome.utils.BaseCheckHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Every screen: onCreate runs beforeSetView, sets getlayoutId's layout, then beforeInitView,
 * initView and loadData. The screen's requests join baseDisposable and end with it. A layout with
 * an EasyStatusView (id status_view) gets content/empty/loading/error; its retry click calls
 * errorChickData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;
    public CompositeDisposable baseDisposable = new CompositeDisposable();
    public LoadingPopup mLoadingDialog;
    private EasyStatusView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLoadingDialog = new LoadingPopup(this, R.layout.base_loading);
        beforeSetView();
        setContentView(getlayoutId());
        statusView = findViewById(R.id.status_view);
        BaseCheckHelper.checkEasyStatusView(statusView, v -> errorChickData());
        beforeInitView();
        initView(savedInstanceState);
        loadData();
    }

    protected abstract int getlayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected void beforeSetView() {
    }

    protected void beforeInitView() {
    }

    /**
     * Retry from the empty or error view.
     */
    protected void errorChickData() {
    }

    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        baseDisposable.dispose();
        hideLoading();
    }

    /**
     * tag names the caller in the log.
     */
    public void showLoading(String tag) {
        logUtils("showLoading", tag);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        mLoadingDialog.dismiss();
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void logUtils(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    /**
     * A device login or command failed with code.
     */
    public void showLoginErrorMsg(String code) {
        showMsg("设备连接失败，错误码：" + code);
    }

    public void content() {
        if (statusView != null) statusView.content();
    }

    public void empty() {
        if (statusView != null) statusView.empty();
    }

    public void loading() {
        if (statusView != null) statusView.loading();
    }

    /**
     * Shows the error view with msg, or msg alone when the layout has no status view.
     */
    public void error(String msg) {
        if (statusView == null) {
            showMsg(msg);
            return;
        }
        statusView.error();
        setStatusText(statusView.getErrorView(), msg);
    }

    private static void setStatusText(View stateView, String msg) {
        if (stateView instanceof TextView) ((TextView) stateView).setText(msg);
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
