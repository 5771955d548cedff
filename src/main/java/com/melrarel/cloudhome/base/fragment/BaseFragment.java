package com.melrarel.cloudhome.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.marno.easystatelibrary.EasyStatusView;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.base.activity.BaseActivity;
import com.melrarel.cloudhome.utils.BaseCheckHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Every tab and page: onCreateView inflates getLayout and calls initView with it (before the view
 * is the fragment's, so work on requireView() goes later, e.g. in onActivityCreated). The
 * loading popup is the activity's; the status view is the layout's own, as in BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();
    public Context mContext;
    public CompositeDisposable baseFragmentDisposable = new CompositeDisposable();
    private EasyStatusView statusView;

    protected abstract int getLayout();

    protected abstract void initView(Bundle savedInstanceState, View view);

    /**
     * Retry from the empty or error view.
     */
    protected void errorChickData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        statusView = view.findViewById(R.id.status_view);
        BaseCheckHelper.checkEasyStatusView(statusView, v -> errorChickData());
        initView(savedInstanceState, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseFragmentDisposable.dispose();
    }

    public void showLoading(String tag) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading(tag);
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }

    public void showMsg(String msg) {
        if (mContext != null) Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void logUtils(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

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

    public void error(String msg) {
        if (statusView == null) {
            showMsg(msg);
            return;
        }
        statusView.error();
        setStatusText(statusView.getErrorView(), msg);
    }

    /**
     * Puts content in the empty view; show also switches to it.
     */
    public void setEmptyWithContent(String content, boolean show) {
        if (statusView == null) return;
        setStatusText(statusView.getEmptyView(), content);
        if (show) statusView.empty();
    }

    /**
     * Height of the system status bar in pixels (0 when the platform has none).
     */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private static void setStatusText(View stateView, String msg) {
        if (stateView instanceof TextView) ((TextView) stateView).setText(msg);
    }
}
