/*
 * Sends the requested share setting to the server on the worker thread that runs it. It then hands
 * the response, together with itself, to ShareLocationResultTask on the fragment's UI thread.
 */
package com.elnorex.phonelocation.fragment;

import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;

class ShareLocationTask implements Runnable {
    final SettingFragment fragment;
    final boolean share;

    ShareLocationTask(SettingFragment fragment, boolean share) {
        this.fragment = fragment;
        this.share = share;
    }

    @Override
    public void run() {
        // Blocking call; a null response is passed on unchanged and reported by
        // ShareLocationResultTask.
        final ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                .setShareMyLocation(new SetSharingLocationDto(share));
        // A fragment no longer attached drops the response.
        fragment.runOnUiThreadIfAttached(new ShareLocationResultTask(this, response));
    }
}
