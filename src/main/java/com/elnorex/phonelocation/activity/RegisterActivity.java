/*
 * Collects a phone number, a password and its confirmation, and optionally an SMS code, checks
 * them locally and sends a registration request through AccountService. Results come back
 * asynchronously as EventBus events handled on the main thread. ConfigEvent decides whether the
 * SMS-code row is shown and required, SendSMSEvent starts the resend countdown or re-enables the
 * send button, and RegisterResponseBean closes the screen on success. The activity registers with
 * EventBus in initViews and unregisters in onDestroy, and registration also needs the agreement
 * dialog accepted and the protocol checkbox checked.
 */
package com.elnorex.phonelocation.activity;

import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.activity.request.AccountService;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.PasswordUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {
    private EditText etAccount;//手机号
    private EditText etPassword;//密码
    private EditText etConfirmPassword;//确认密码
    private String username;
    private String password;
    private String confirmPassword;
    private TextView tvNowLogin;
    private TextView tvProtocol;
    /**
     * Stays false until a ConfigEvent arrives, so without a config response registration takes the
     * plain username and password path.
     */
    private boolean needVerificationCode;
    /**
     * Updated on every keystroke by the watcher in bindViews rather than read from the field at
     * submit time, and null until the user types.
     */
    private String verificationCode;
    private EditText etVerificationCode;//验证码
    private TextView tvSend;
    private AppCompatCheckBox cbProtocol;//协议

    /**
     * Counts down 90 seconds in 1-second ticks, so at 45000 ms remaining the label reads 45秒后重发;
     * onFinish re-enables the send button that the click handler disabled.
     */
    CountDownTimer countDownTimer = new CountDownTimer(90 * 1000, 1000) {
        @Override
        public void onFinish() {
            tvSend.setEnabled(true);
            tvSend.setText("发送验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvSend.setText("" + (millisUntilFinished / 1000) + "秒后重发");
        }

    };

    /**
     * Set only by the ProtocolDialog listener in validateAndRegister and kept for the life of this
     * activity instance.
     */
    private boolean protocolAccepted = false;//用户是否阅读了协议

    /**
     * Loads the server config that decides whether SMS verification is needed, and
     * loadConfigsEvent dismisses the loading indicator shown here. Without a network only a toast
     * appears, and the code row stays hidden.
     */
    private void checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            AccountService.loadConfigs();
        } else {
            ToastUtils.showShortToast(this, "无法连接网络，请退出重新进入。");
        }
    }

    private void bindViews() {
        etAccount = findViewById(R.id.account_edt);
        etPassword = findViewById(R.id.pwd_edt);
        etConfirmPassword = findViewById(R.id.con_edt);
        tvNowLogin = findViewById(R.id.tvNowLogin);
        tvProtocol = findViewById(R.id.tvProtocol);
        cbProtocol = findViewById(R.id.cbProtocol);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.ivRegister).setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvNowLogin.setOnClickListener(this);
        // Hidden until loadConfigsEvent reports that a verification code is required.
        findViewById(R.id.llVerificationCode).setVisibility(View.GONE);
        etVerificationCode = findViewById(R.id.etVerification);
        tvSend = findViewById(R.id.tvSend);
        // Checks the phone number before requesting a code, then disables the button until
        // SendSMSEvent either starts the countdown or reports a failure.
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                    Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PasswordUtils.isPhoneNumber(etAccount.getText().toString().trim())) {
                    ToastUtils.showShortToast(activity, getString(R.string.username_only_input_phone_number));
                    return;
                }
                tvSend.setEnabled(false);
                AccountService.sendSmsCode(new SendSmsCodeDto(etAccount.getText().toString().trim()));
            }
        });
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verificationCode = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBackButton();
        bindViews();
        checkNetwork();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loadConfigsEvent(ConfigEvent eventBean) {
        // A null event keeps the previous needVerificationCode value, and the code row visibility
        // is still set to match it.
        dismissProgressDialog();
        if (eventBean != null) {
            needVerificationCode = eventBean.isNeedVerificationCode();
        }
        findViewById(R.id.llVerificationCode).setVisibility(needVerificationCode ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the clicks that bindViews registered with this activity; the two document links
     * open ProtocolActivity with the matching isPrivacy flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPrivacy://隐私政策
                ProtocolActivity.start(this, true);
                break;
            case R.id.ivRegister://注册
                validateAndRegister();
                break;
            case R.id.tvNowLogin://马上登录
                finish();
                break;
            case R.id.tvProtocol://用户协议
                ProtocolActivity.start(this, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from updating tvSend after the activity is gone.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取注册事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        dismissProgressDialog();
        // A result code of "0" means success; any other code shows the server message and leaves
        // the form open for another attempt.
        if ("0".equals(responseBean.getHead().getResultCode())) {

            ToastUtils.showShortToast(this, "注册成功!");
            finish();
        } else {
            ToastUtils.showShortToast(this, responseBean.getHead().getResultMsg());
        }
    }

    /**
     * 点击注册
     */
    private void validateAndRegister() {
        // The checks run in a fixed order and stop at the first failure, each with its own toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(this, "请连接网络");
            return;
        }
        username = etAccount.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShortToast(this, getString(R.string.username_not_null));
            return;
        }
        // The code is checked only when the config asked for it, and anything other than exactly 4
        // characters, for example 12345, is rejected.
        if (needVerificationCode) {
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.showShortToast(this, "请输入验证码");
                return;
            }
            if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() != 4) {
                ToastUtils.showShortToast(this, "验证码错误");
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showShortToast(this, getString(R.string.confirm_password_not_null));
            return;
        }
        // Both fields must be 6 to 16 characters after trimming, so 5 or 17 characters fail.
        if (password.length() < 6) {
            ToastUtils.showShortToast(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.showShortToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (confirmPassword.length() < 6) {
            ToastUtils.showShortToast(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }
        if (confirmPassword.length() > 16) {
            ToastUtils.showShortToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (!PasswordUtils.isPhoneNumber(username)) {
            ToastUtils.showShortToast(this, getString(R.string.username_only_input_phone_number));
            return;
        }

        if (PasswordUtils.hasIllegalChars(password)) {
            ToastUtils.showShortToast(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (PasswordUtils.hasIllegalChars(confirmPassword)) {
            ToastUtils.showShortToast(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }
        if (!confirmPassword.equals(password)) {
            ToastUtils.showShortToast(this, getString(R.string.password_compare_fail));
            return;
        }
        // The first attempt only shows the agreement dialog and returns; after onAgree, the user
        // must tap register again to get past this check.
        if (!protocolAccepted) {
            ProtocolDialog protocolDialog = new ProtocolDialog(this, true);
            protocolDialog.setListener(new ProtocolDialog.ProtocolListener() {
                @Override
                public void onAgree() {
                    protocolAccepted = true;
                }

                @Override
                public void onCancel() {
                    protocolAccepted = false;
                }
            });
            protocolDialog.show();
            return;
        }
        // The checkbox is a separate requirement from the dialog, so both must be satisfied.
        if (!cbProtocol.isChecked()) {
            ToastUtils.showShortToast(this, getString(R.string.read_privacy_tips));
            return;
        }
        doRegister();
    }

    /**
     * RegisterResponseBean dismisses the loading shown here, and the SMS-code request is used
     * whenever the config required a code.
     */
    private void doRegister() {
        showLoading();
        if (needVerificationCode) {
            AccountService.registerBySmsCode(username, password, verificationCode);
        } else {
            AccountService.register(username, password);
        }
    }

    /**
     * 获取发送验证码事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSMSEvent(SendSMSEvent eventBean) {
        // A null or failed event re-enables the send button so the user can try again; only
        // success starts the 90-second countdown.
        if (eventBean != null) {
            if (eventBean.isSuccess()) {
                countDownTimer.start();
            } else {
                ToastUtils.showToast(activity, eventBean.getMsg(), Toast.LENGTH_SHORT);
                tvSend.setEnabled(true);
            }
        } else {
            tvSend.setEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

}
