/*
 * Main screen: it loads pending friend requests page by page, queues them, and then asks about
 * each one in a consent dialog, one at a time. Paging and dialogs share pageIndex, handledCount
 * and the two lists, and EventBus delivers both the request pages and token-expiry notices on the
 * main thread. Back moves the task behind others instead of closing it.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private TextView toolbarTitle;
    /**
     * Zero-based page of friend requests to ask for next.
     */
    private int pageIndex = 0;
    /**
     * Position in pendingRequests of the next request to show; every entry below it has been
     * answered or skipped.
     */
    private int handledCount = 0;
    private List<JPushBean> pendingRequests = new ArrayList<>();
    /**
     * Names already answered; later requests from the same name are skipped without a dialog.
     */
    private List<String> handledUserNames = new ArrayList<>();

    private void processNextRequest() {
        // Same as handledCount < size: with three pending and three handled, nothing is shown and
        // the chain ends.
        if (pendingRequests.size() - 1 >= handledCount) {
            JPushBean request = pendingRequests.get(handledCount);
            // Example: pending A, B, A; after A and B are answered, index 2 holds A again and is
            // skipped, then the index reaches 3, so nothing more is shown.
            if (handledUserNames.contains(request.getUserName())) {
                handledCount++;
                processNextRequest();
                return;
            }
            showFriendRequestDialog(request);
        }
    }

    private void requestFriendList() {
        FriendService.getRequestAddList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
    }

    protected void showFriendRequestDialog(final JPushBean request) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setConfirmText("同意");
        dialog.setCancelText("拒绝");
        dialog.setMessage(request.getUserName() + "\t请求添加您为好友，同意后将可获得您的实时共享位置信息。");
        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onConfirm() {
                // Accept and reject differ only in the flag; both record the answer and open the
                // next dialog, so dialogs appear strictly in sequence.
                FriendService.processFriendRequest(new ProcessRequestFriendDto().setRequestId(request.getId()).setAccept(true));
                MainActivity.this.handledCount++;
                MainActivity.this.handledUserNames.add(request.getUserName());
                MainActivity.this.processNextRequest();
            }

            @Override
            public void onCancel() {
                FriendService.processFriendRequest(new ProcessRequestFriendDto().setRequestId(request.getId()).setAccept(false));
                MainActivity.this.handledCount++;
                MainActivity.this.handledUserNames.add(request.getUserName());
                MainActivity.this.processNextRequest();
            }
        });
        // Not cancelable, so the dialog cannot be dismissed without an answer, which would leave
        // the queue stalled.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
        // initViews must run first, or toolbarTitle is still null here.
        toolbarTitle.setText(PackageUtils.getAppName());
        JPushHelper.init(getApplicationContext());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commitAllowingStateLoss();
        requestFriendList();
        try {
            // Probes for a class named wxapi.WXPayEntryActivity under this package; if it cannot
            // be loaded, a dialog reports that it has not been added.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (Exception e) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付WXPayEntryActivity")
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event) {
        if (event != null) {
            List<JPushBean> jPushBeanList = event.getjPushBeanList();
            // A null list stops both paging and the dialogs.
            if (jPushBeanList != null) {
                pendingRequests.addAll(jPushBeanList);
                // While pages are left after this one, the next page is requested and dialogs
                // wait for it.
                if (pageIndex + 1 < event.getTotalPage()) {
                    // With three pages, pages 0 and 1 each trigger the next request and page 2
                    // starts the dialogs.
                    pageIndex++;
                    requestFriendList();
                } else {
                    processNextRequest();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }
}
