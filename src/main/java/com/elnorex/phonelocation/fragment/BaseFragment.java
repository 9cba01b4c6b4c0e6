package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Shared context field and one reused loading dialog for its subclasses.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;
    private ProgressDialog loadingDialog;


    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    public void showLoadingDialog(boolean cancelable) {
        // Returns without showing anything when the fragment is detached, because the dialog needs
        // an activity.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("请稍候...");
        }
        // Set on every call, so each call's flag holds.
        loadingDialog.setCancelable(cancelable);

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Runs the task on the UI thread through the activity; a fragment no longer attached, as when
     * a reply comes back after the user has left, drops it.
     */
    void runOnUiThreadIfAttached(Runnable task) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate; subclasses must not use it before then.
        this.context = getActivity();
    }

    @Override
    public void onClick(View v) {
    }
}
