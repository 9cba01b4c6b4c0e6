/*
 * Screen that sends a friend request for a phone number prefilled from the launching intent and a
 * remark typed by the user. The send button hands both, trimmed, to FriendService.requestFriend.
 * The answer comes back later as an ApiResponse on the default EventBus, which is why the activity
 * registers in initViews and unregisters in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Sends a friend request to a number, with the remark the friend will be listed under.
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private EditText remarkEditText;

    /**
     * Passes the number under the "phone" extra, which initViews copies into the phone field; a
     * null number leaves the field empty.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        // Registered before the send button gets its listener, so a result posted for a request
        // from this screen has a subscriber to reach.
        EventBus.getDefault().register(this);

        showBackButton();
        setTitle("添加好友");
        phoneEditText = findViewById(R.id.etPhone);
        remarkEditText = findViewById(R.id.etRemark);
        phoneEditText.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                FriendService.requestFriend(new RequestFriendDto()
                        .setOtherUserName(phoneEditText.getText().toString().trim())
                        .setFriendRemark(remarkEditText.getText().toString().trim()));
                break;
        }
    }

    /**
     * Result of requestFriend: the server's message is shown, and the screen closes on success.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriendResult(ApiResponse response) {
        ToastUtils.showShortToast(this, response.getMessage());
        if (response.success()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the finished activity and go on
        // delivering results to it.
        EventBus.getDefault().unregister(this);
    }
}
