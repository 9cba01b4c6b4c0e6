/*
 * Shared base for the app's screens: onCreate inflates the subclass layout, wires the toolbar
 * title and return button, then hands over to initViews. Each screen stays registered with
 * PushMessageManager and MyApplication until onDestroy removes it. Push callbacks turn incoming
 * friend and location messages into blocking dialogs, whose buttons send the user's answer through
 * FriendService or LocationService2, or open LocationActivity. Each screen builds one
 * ProgressDialog lazily, which backs showLoading and showProgressDialog, and subclasses must
 * supply getLayoutId and initViews.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.request.FriendService;
import com.elnorex.phonelocation.activity.request.LocationService2;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.push.PushMessageManager;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, PushMessageManager.PushMessageListener {
    private TextView titleView;
    private ImageView returnButton;
    /**
     * Set to this in onCreate before initViews runs; the location push callbacks use it as the
     * dialog context.
     */
    protected Activity activity;
    /**
     * Each screen's own dialog, built on its first show, until resetProgressDialog clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Looks up the toolbar views after setContentView; each is optional, so a layout without them
     * gets no title text or back handling. The title starts as the app name until a subclass calls
     * setTitle.
     */
    private void initTitleBar() {
        returnButton = findViewById(R.id.ivReturn);
        titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(PackageUtils.getAppName());
        }
        if (returnButton != null) {
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The dialog is not cancelable, so the user must answer with a button. Confirm sends the
     * bean's request id with accept true, and cancel sends it with accept false.
     */
    private void showFriendRequestDialog(final JPushBean bean) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setConfirmText("同意");
        dialog.setCancelText("拒绝");
        dialog.setMessage(bean.getUserName() + "\t请求添加您为好友，同意后将可获得您的实时共享位置信息。");
        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onConfirm() {
                FriendService.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(true));
            }

            @Override
            public void onCancel() {
                FriendService.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(false));
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * An agreeing reply offers a button that opens LocationActivity for that friend's user name. A
     * refusal shows a dialog with only an acknowledge button. Both dialogs are non-cancelable.
     */
    @Override
    public void onReplyAskForFriendLocation(final ReplyAskForFriendLocationMsg msg) {
        if (msg.getAgreement()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置答复", "(" + msg.getFriendUserName() + ")同意了您的查看位置请求，您可以立即查看他的位置", "立即查看");
            builder.setNotCancelable();
            builder.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onPositive() {
                    LocationActivity.start(BaseActivity.this, msg.getFriendUserName());
                }

                @Override
                public void onNegative() {

                }
            });
            builder.show(false);
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置答复", "(" + msg.getFriendUserName() + ")拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置", "我知道了");
            builder.setNotCancelable();
            builder.show(false);
        }
    }

    /**
     * Asks whether a friend may see the user's location, then sends the chosen answer back with
     * the message's request code passed through unchanged.
     */
    @Override
    public void onRequestAskForFriendLocation(final RequestAskForFriendLocationMsg msg) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置提示", "(" + msg.getFriendUserName() + ")请求获取您的位置，是否允许", "允许");
        builder.setNegativeText("拒绝");
        builder.setNotCancelable();
        builder.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onNegative() {
                LocationService2.replyAskForFriendLocation(msg.getFriendUserName(), msg.getRequestCode(), false);
            }

            @Override
            public void onPositive() {
                LocationService2.replyAskForFriendLocation(msg.getFriendUserName(), msg.getRequestCode(), true);
            }
        });
        builder.show(false);
    }

    /**
     * A null bean is ignored and no dialog appears.
     */
    @Override
    public void onFriendRequest(JPushBean bean) {
        if (bean != null) {
            showFriendRequestDialog(bean);
        }
    }

    /**
     * Only ACCEPT and DENIED produce a dialog; any other status is ignored. On ACCEPT, a
     * RequestFriendEvent is posted to the default EventBus before the dialog, for any registered
     * subscriber.
     */
    @Override
    public void onFriendRequestResult(JPushBean bean) {
        if (bean != null) {
            if (bean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                NotInstalledDialog notInstalledDialog = new NotInstalledDialog(this);
                notInstalledDialog.setTitle(bean.getOtherUserName() + "\t" + "通过了您的好友请求！");
                notInstalledDialog.show();
            } else if (bean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                NotInstalledDialog notInstalledDialog = new NotInstalledDialog(this);
                notInstalledDialog.setTitle(bean.getOtherUserName() + "\t" + "拒绝您的好友请求！");
                notInstalledDialog.show();
            }

        }
    }

    /**
     * No-op default; subclasses override it, and LocationActivity still calls super.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Layout resource that onCreate inflates; it must exist before initTitleBar and initViews look
     * up views.
     */
    protected abstract int getLayoutId();

    /**
     * Called last in onCreate, after the layout, the title bar and the activity field are ready.
     */
    protected abstract void initViews();

    /**
     * Unlike dismissProgressDialog, this drops the instance, so the next show builds a new dialog.
     */
    protected void resetProgressDialog() {
        dismissProgressDialog();
        progressDialog = null;
    }

    /**
     * Hides the dialog but keeps it for reuse by the next showProgressDialog call; does nothing if
     * no dialog has been shown yet.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only reveals the button and never hides it; does nothing when the layout has no return
     * button.
     */
    public void showBackButton() {
        if (returnButton != null) {
            returnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty title, a loading message, and the user can cancel it.
     */
    protected void showLoading() {
        showProgressDialog("", "加载中...", true);
    }

    protected void showProgressDialog(String title, String message, boolean cancelable) {
        // Reuses this screen's dialog when one exists, and only updates its text and cancelability.
        // Calling this while it is already visible does not stack a second dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Order matters: views exist only after setContentView, and initViews runs after initTitleBar,
     * so a subclass's setTitle and showBackButton calls find the toolbar views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        PushMessageManager.getInstance().addListener(this);
        MyApplication.addActivity(this);
        activity = this;
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so leaving a screen clears its progress dialog.
        resetProgressDialog();
        PushMessageManager.getInstance().removeListener(this);
        MyApplication.removeActivity(this);
    }

    /**
     * Writes to the toolbar text view instead of the window title; without a toolbar title view
     * both overloads do nothing.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int textId) {
        if (titleView != null) {
            titleView.setText(textId);
        }
    }
}
