/*
 * Runs on the main thread with the result of a share-setting request, closes the fragment's
 * loading dialog, and reports null or failed responses as toasts.
 */
package com.elnorex.phonelocation.fragment;

import android.widget.Toast;

import com.elnorex.phonelocation.net.net.ApiResponse;

class ShareLocationResultTask implements Runnable {
    final ShareLocationTask task;
    final ApiResponse response;

    ShareLocationResultTask(ShareLocationTask task, ApiResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        task.fragment.dismissLoadingDialog();
        if (response == null) {
            Toast.makeText(task.fragment.context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        } else if (!response.success()) {
            Toast.makeText(task.fragment.context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // On success the switch shows the value that was requested, task.share, not a value
            // read back from the response.
            task.fragment.updateShareSwitch(task.share);
        }
    }
}
