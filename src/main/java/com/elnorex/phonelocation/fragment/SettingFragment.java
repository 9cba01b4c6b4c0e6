/*
 * Settings screen that links to the feedback, about, protocol and privacy pages, shows membership,
 * login name, version and a support contact, and toggles whether the user's location is shared.
 * Share state lives in shareEnabled. loadShareStatus fetches it when the view is created. A tap on
 * the switch either turns sharing on at once or, if it is already on, asks for confirmation before
 * ShareLocationTask sends the change off the main thread. Replies return through
 * runOnUiThreadIfAttached, and both paths end in updateShareSwitch, which keeps the field and the
 * switch image in step. Signing out and deleting the account both finish in logout; deletion is
 * confirmed twice, and its outcome arrives as a DeleteUserEvent.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.request.AccountService;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.PasswordDialog;
import com.elnorex.phonelocation.help.MemberChargeHelper;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.PackageUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SettingFragment extends BaseFragment {
    private RelativeLayout protocolRelative;
    private RelativeLayout privacyRelative;
    private RelativeLayout logoutRelative;
    private RelativeLayout aboutRelative;
    private TextView logoutText;
    private TextView memberText;
    private ImageView shareSwitchImage;
    private View memberView;
    private ImageView memberIcon;
    /**
     * Mirrors the share setting as last shown. Only updateShareSwitch writes it, and onClick reads
     * it to choose between asking to turn sharing off and turning it on.
     */
    private boolean shareEnabled;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every view registered in initViews is handled here after super.onClick has run; ids not
        // listed fall through with no effect.
        switch (v.getId()) {

            case R.id.feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.privacyRelative:
                // The privacy page reuses ProtocolActivity and is told apart only by the isPrivacy
                // extra set to true.
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("isPrivacy", true);
                startActivity(intent);
                break;
            case R.id.tvLogout:
                showExitConfirm();
                break;
            case R.id.rlLogout:
                showLogoutConfirm();
                break;
            case R.id.cvMember: {
                // Payment opens only when charging is on and the location feature is not yet
                // usable, the same condition under which refreshMemberStatus shows the arrow icon.
                // 2002 is the request code that onActivityResult checks.
                if (MemberChargeHelper.isChargeEnabled() && !CacheUtils.canUse(FeatureEnum.LOCATION))
                    startActivityForResult(new Intent(context, PayActivity.class), 2002);
            }
            break;
            case R.id.radioButton: {
                // Turning sharing off needs confirmation; turning it on is sent immediately.
                if (shareEnabled)
                    showCloseShareDialog();
                else
                    setShareLocation(true);
            }
            break;
        }
    }

    private void refreshMemberStatus() {
        // The label and the icon are both recomputed from CacheUtils on each call, so calling this
        // again after a purchase is enough to update the card.
        memberText.setText(CacheUtils.canUse(FeatureEnum.LOCATION) ? "已开通Plus会员" : "暂未开通Plus会员");
        memberIcon.setVisibility(!CacheUtils.canUse(FeatureEnum.LOCATION) && MemberChargeHelper.isChargeEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the payment screen triggers a refresh; a cancelled payment
        // leaves the card as it was.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            refreshMemberStatus();
        }
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Registering here lets deleteUserEvent receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initViews must run first, because refreshMemberStatus and loadShareStatus use
        // memberText, memberIcon and shareSwitchImage.
        initViews(view);
        refreshMemberStatus();
        // Starts the asynchronous fetch of the share flag. Until it answers, the switch keeps its
        // layout default and shareEnabled stays false.
        loadShareStatus();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views kept in fields and routes all their clicks to onClick. The name, version and
     * KEFU_QQ meta-data texts are filled once here and are not refreshed later.
     */
    public void initViews(View view) {
        shareSwitchImage = view.findViewById(R.id.radioButton);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        privacyRelative = view.findViewById(R.id.privacyRelative);
        aboutRelative = view.findViewById(R.id.aboutRelative);
        logoutRelative = view.findViewById(R.id.rlLogout);
        memberText = view.findViewById(R.id.tvMember);
        logoutText = view.findViewById(R.id.tvLogout);
        memberView = view.findViewById(R.id.cvMember);
        memberIcon = view.findViewById(R.id.iv_click);


        view.findViewById(R.id.feedback).setOnClickListener(this);
        shareSwitchImage.setOnClickListener(this);
        memberView.setOnClickListener(this);
        protocolRelative.setOnClickListener(this);
        privacyRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        logoutRelative.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tvName)).setText(CacheUtils.getUserPassword().getUserName());
        ((TextView) view.findViewById(R.id.tvVersion)).setText(PackageUtils.getVersionName());
        ((TextView) view.findViewById(R.id.tvKefuQQ)).setText(PackageUtils.getMetaDataValue("KEFU_QQ"));
    }

    private void showExitConfirm() {
        // Confirming only clears the local session through logout; nothing is sent to the server.
        CommonDialog.Builder builder = new CommonDialog.Builder(context, "退出", "确定退出登录？", "退出");
        builder.setNegativeText("取消");
        builder.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                logout();
            }

            @Override
            public void onNegative() {
            }
        });
        builder.show(true);
    }

    private void showLogoutConfirm() {
        // Deletion takes two steps: this warning dialog, then a password dialog whose entered
        // value goes to AccountService.deleteUserBySelf.
        CommonDialog.Builder builder = new CommonDialog.Builder(context, "提示", "注销账号将会清空所有数据，并且无法找回，是否确定注销？", "注销");
        builder.setNegativeText("取消");
        builder.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                PasswordDialog passwordDialog = new PasswordDialog(context);
                passwordDialog.setListener(new PasswordDialog.PasswordListener() {
                    @Override
                    public void onPasswordConfirmed(String password) {
                        // The call's return is not used. The fragment reacts to the outcome in
                        // deleteUserEvent when a DeleteUserEvent is posted.
                        AccountService.deleteUserBySelf(new DeleteUserBySelfDto(password));
                    }
                });
                passwordDialog.show();
            }

            @Override
            public void onNegative() {
            }
        });
        builder.show(true);
    }

    private void logout() {
        // Clears the stored session in this order: open activities are finished, the saved user
        // name and password are set to empty strings, the cached coordinates are reset to 0,0, and
        // the save_time preference is removed. The login screen is started afterwards.
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("", "");
        LocationCache locationCache = new LocationCache(context);
        locationCache.setLatitude(0);
        locationCache.setLongitude(0);
        SharePreferenceUtils.remove("save_time");

        startActivity(new Intent(context, LoginActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUserEvent(DeleteUserEvent event) {
        if (event.isSuccess()) {
            ToastUtils.showShortToast(context, "注销成功");
            logout();
        } else
            ToastUtils.showShortToast(context, event.getMsg());
    }


    /**
     * 获取分享位置状态
     */
    private void loadShareStatus() {
        // The matching dismissal happens inside the UI callback below.
        showLoadingDialog();
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // Blocking request on the network executor; the user name comes from the login
                // data cached by CacheUtils.
                final DataResponse<Boolean> result = HttpUtils.getInstance().getService(CommonApiService.class)
                        .isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));

                // A fragment no longer attached when the request finishes drops the reply.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // A null reply gets a generic retry message. An unsuccessful reply shows
                        // the server message, and the empty-string prefix turns a null message
                        // into the text null.
                        if (result == null) {
                            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                        } else if (!result.success()) {
                            Toast.makeText(context, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // getData() is unboxed to boolean here, so a successful reply is
                            // expected to carry a non-null value.
                            updateShareSwitch(result.getData());
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置是否分享位置
     */
    private void setShareLocation(final boolean isShare) {
        showLoadingDialog();
        // The request runs in ShareLocationTask on the network executor; ShareLocationResultTask
        // closes the dialog opened here.
        AppExecutors.runNetworkIO(new ShareLocationTask(this, isShare));
    }

    /**
     * Package-private so that ShareLocationResultTask can apply a confirmed change. It must run on
     * the main thread because it sets the switch image.
     */
    final void updateShareSwitch(boolean shared) {
        shareEnabled = shared;
        shareSwitchImage.setImageResource(shareEnabled ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
    }

    /**
     * The dialog is not cancelable, so the user must pick a button; only the positive one sends
     * the request to stop sharing.
     */
    private void showCloseShareDialog() {
        new AlertDialog.Builder(context).setTitle("关闭").setMessage("关闭轨迹分享后，您的好友将不能查看您的位置信息。").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setShareLocation(false);
                dialog.dismiss();

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }
}
