/*
 * Shows the user's friends as a paged list with pull-to-refresh and load-more, and handles adding,
 * deleting and opening a friend. Requests go out through FriendService, and the results come back
 * as EventBus events on the main thread. A PagedList of users fills or extends the adapter, and a
 * DeleteFriendEvent removes the row saved in deletePosition. currentMode and pageIndex are shared
 * between the request side and the result handler, so every load sets them before calling
 * loadFriendList. For one market build, opening a friend first checks on a background thread
 * whether that friend shares location.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.activity.request.LocationService2;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.bean.eventbus.DeleteFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;


public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    // 用来展示空视图的容器
    private LinearLayout addContainer;
    private SmartRefreshLayout refreshLayout;

    // 初始页码
    private int pageIndex = 0;

    // 刷新
    private int refreshMode = 0;

    // 加载更多
    private int loadMoreMode = 1;

    /**
     * Tells friendEventBus whether the next page replaces the list or is appended to it. It starts
     * in refresh mode because the first load in onCreateView must fill an empty list.
     */
    private int currentMode = refreshMode;

    /**
     * Row index waiting for the server's delete result, or -1 when none is pending. It is set when
     * the delete dialog opens and cleared on cancel and after each delete result.
     */
    private int deletePosition = -1;

    // 添加好友
    private void addFriend() {
        // When charging is on and the location feature is not usable, the user gets either the
        // free-trial offer or the payment screen instead of the add screen.
        if (MemberChargeHelper.isChargeEnabled() && !CacheUtils.canUse(FeatureEnum.LOCATION)) {

            boolean firstFree = CacheUtils.getLoginData().getConfigBoolean("firstFree", false);
            // The trial offer appears only while the list is empty or the adapter does not exist
            // yet. With one friend already listed, the same tap opens PayActivity.
            if (firstFree && (adapter == null || adapter.getItemCount() == 0)) {
                showConfirmDialog("本软件提供免费首次体验服务，您可免费添加一位好友进行实时守护", "去体验", "取消");
            } else {
                startActivity(new Intent(context, PayActivity.class));
            }

            return;
        }

        AddFriendActivity.start(context, "");
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshFriendList();
    }

    private void showConfirmDialog(String title, String confirmText, String cancelText) {
        // Reuses the action dialog with delete turned off, so confirming opens the add-friend
        // screen.
        showActionDialog(title, confirmText, cancelText, false, "");
    }

    private void showActionDialog(String title, String confirmText, String cancelText,
            boolean requestDeleteFriend,  String otherUserName) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitle(title);
        confirmDialog.setConfirmText(confirmText);
        confirmDialog.setCancelText(cancelText);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (requestDeleteFriend) {
                    // The loading dialog cannot be cancelled here, so the user cannot act again
                    // until deleteFriendEvent dismisses it.
                    showLoadingDialog(false);
                    FriendService.deleteFriend(new DeleteFriendDto().setOtherUserName(otherUserName));
                } else {
                    AddFriendActivity.start(context, "");
                }
            }

            @Override
            public void onCancel() {
                // Clears the pending row, so a later delete result cannot remove a row the user
                // backed out of deleting.
                deletePosition = -1;
            }
        });

        confirmDialog.show();
    }

    public void refreshFriendList() {
        // Resets to page 0 in refresh mode, so the result replaces the whole list.
        currentMode = refreshMode;
        pageIndex = 0;
        loadFriendList();
    }

    private void loadFriendList() {
        // The dialog stays up until friendEventBus dismisses it when the page event arrives.
        showLoadingDialog();
        FriendService.fetchFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        currentMode = loadMoreMode;
        // Advances the page before loading: after pages 0 and 1 are shown, this requests page 2,
        // and the result is appended.
        pageIndex++;
        loadFriendList();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);

        // Registration comes before the first loadFriendList, so the page event has a subscriber.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        initViews(view);
        loadFriendList();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent requestFriendEvent) {
        refreshFriendList();
    }

    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        refreshLayout = view.findViewById(R.id.swipeToLoadLayout);

        adapter = new FriendAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        view.findViewById(R.id.add_friend).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        adapter.setOnFriendDeleteListener(new FriendAdapter.OnFriendDeleteListener() {

            @Override
            public void onDelete(int position) {
                deletePosition = position;
                // The user name is read from the adapter when tapped and goes to the server
                // request, while deletePosition marks which row to drop when the result arrives.
                showActionDialog("确定删除该好友？", "删除", "取消", true, adapter.getUsers().get(position).getUserName());
            }

            @Override
            public void onItemClick(int position) {
                // Only builds whose APP_MARKET metadata equals "vivo" check sharing and ask the
                // friend first; every other build opens the location screen at once.
                if("vivo".equals(PackageUtils.getMetaDataValue("APP_MARKET"))){
                    checkShareThenRun(adapter.getUsers().get(position).getUserName(),
                            () -> askForLocation(adapter.getUsers().get(position).getUserName()));
                }else {
                    LocationActivity.start(context, adapter.getUsers().get(position).getUserName());
                }
            }
        });
    }
    /**
     * Shows the loading dialog and runs the network call on a new thread. handleShareResult later
     * dismisses the dialog on the UI thread.
     */
    private void checkShareThenRun(String userName, HomeFragment.ShareCheckCallback callback) {
        showLoadingDialog();
        new Thread(() -> queryShareStatus(userName, callback)).start();
    }

    private void queryShareStatus(String userName, HomeFragment.ShareCheckCallback callback) {
        // The call waits for the reply, which is why it runs off the main thread.
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(userName));

        // A fragment detached while the request was running drops the result.
        runOnUiThreadIfAttached(() -> handleShareResult(response, callback));
    }

    private void handleShareResult(DataResponse<Boolean> response, HomeFragment.ShareCheckCallback callback) {
        dismissLoadingDialog();

        // A null response is reported as a generic failure; an unsuccessful one shows the server's
        // own message.
        if (response == null) {
            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!response.success()) {
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isShared = response.getData();
        // Only a true result runs the callback. False shows a dialog saying the friend has turned
        // off sharing of location and tracks.
        if (isShared) {
            callback.onShared();
        } else {
            new CommonDialog.Builder(context,
                    "无法查询数据",
                    "对方已关闭定位和运动轨迹分享",
                    "知道了").show(false);
        }
    }

    private void askForLocation(String userName) {
        // Confirming sends a location request for this friend with code 0, and cancelling does
        // nothing. setNotCancelable leaves the two buttons as the only way out.
        CommonDialog.Builder builder = new CommonDialog.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
        builder.setNegativeText("取消");
        builder.setNotCancelable();
        builder.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                LocationService2.askForFriendLocation(userName, 0);
            }

            @Override
            public void onNegative() {

            }
        });
        builder.show(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the add-friend button is handled; other clicks do nothing beyond the base call.
        if (v.getId() == R.id.add_friend) {
            addFriend();
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> friendList) {
        dismissLoadingDialog();

        if (friendList == null) {
            return;
        }

        // Load-more stays on while pages remain: with totalPages 3, pages 0 and 1 keep it enabled
        // and page 2 turns it off.
        refreshLayout.setEnableLoadMore(
                this.pageIndex < friendList.getTotalPages() - 1
        );

        // 刷新列表
        if (currentMode == refreshMode) {
            adapter.setUsers(friendList.getContent());
            refreshLayout.finishRefresh();
        } else {
            // Appends in place and notifies only the new range: with 10 rows and a 10-item page,
            // rows 10 to 19 are inserted.
            int itemCount = adapter.getUsers().size();
            adapter.getUsers().addAll(friendList.getContent());
            int count = adapter.getUsers().size();
            adapter.notifyItemRangeInserted(itemCount, count - itemCount);
            refreshLayout.finishLoadMore();
        }
        // The empty-state container is visible only when the adapter has no rows.
        addContainer.setVisibility(adapter.getItemCount() != 0 ? LinearLayout.GONE : LinearLayout.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriendEvent(DeleteFriendEvent deleteFriendEvent) {
        dismissLoadingDialog();

        // The row is removed only on success and only while a position is pending. A failure keeps
        // the list and shows the message, with "" appended so a null message prints as "null".
        if (deleteFriendEvent.isSuccess()) {
            if (deletePosition != -1 && adapter != null) {
                adapter.getUsers().remove(deletePosition);
                adapter.notifyItemRemoved(deletePosition);
            }
        } else {
            Toast.makeText(context, deleteFriendEvent.getMsg() + "", Toast.LENGTH_SHORT).show();
        }

        if (adapter != null) {
            addContainer.setVisibility(adapter.getItemCount() != 0 ? LinearLayout.GONE : LinearLayout.VISIBLE);
        }
        // Cleared after every result, so the next delete starts with no pending row.
        deletePosition = -1;
    }
}
