/*
 * Base DialogFragment whose cancel behaviour, theme, window settings and content layout come from
 * four abstract methods. onCreate applies cancellability, onCreateDialog builds the themed Dialog
 * and lets the subclass adjust its window, and onCreateView inflates the layout into mRootView.
 */
package com.melrarel.cloudhome.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the fragment dialogs: the subclass names its layout, style and whether it can be cancelled.
 * mRootView holds the inflated layout by the time onActivityCreated runs.
 */
public abstract class AbsDialogFragment extends DialogFragment {
    protected View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back-key cancelling here and outside-touch cancelling in onCreateDialog both follow the
        // same canCancel value.
        setCancelable(canCancel());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getDialogStyle());
        dialog.setCanceledOnTouchOutside(canCancel());
        // The window is handed to the subclass before the dialog is shown, so its settings apply
        // from the start; getWindow is passed on without a null check.
        setWindowAttributes(dialog.getWindow());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    protected abstract boolean canCancel();

    protected abstract int getDialogStyle();

    protected abstract int getLayoutId();

    protected abstract void setWindowAttributes(Window window);
}
