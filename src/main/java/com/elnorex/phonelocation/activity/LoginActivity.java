/*
 * Logs a user in with a phone-number account and password. On start it binds the views and fills
 * the fields from the credentials saved in CacheUtils. If both saved values are non-empty, it runs
 * the same validation as the login button. Only a fully valid form shows the loading view and
 * calls LoginService.login. The reply comes back as a LoginResponseBean event on the main thread:
 * result code "0" opens MainActivity, and any other code shows the server message.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.activity.request.LoginService;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PasswordUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Login screen for account-password authentication.
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvNowLogin;
    private TextView tvProtocol;
    private AppCompatCheckBox cbProtocol;

    /**
     * Last values read from the cache or the fields. checkUserPass overwrites them before any
     * check, so a failed validation still leaves the trimmed typed text here.
     */
    private String username;
    private String password;

    /**
     * Fires only when both cached values are non-empty, so a launch with nothing saved shows the
     * form without validation toasts.
     */
    private void attemptAutoLogin() {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            checkUserPass();
        }
    }

    /**
     * Must run after bindViews because it writes into etAccount and etPassword. checkUserPass
     * later reads those fields, not these values.
     */
    private void restoreSavedCredentials() {
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        etAccount.setText(username);
        etPassword.setText(password);
    }

    private void bindViews() {
        etAccount = findViewById(R.id.account_edt);
        etPassword = findViewById(R.id.pwd_edt);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvNowLogin = findViewById(R.id.tvNowLogin);
        cbProtocol = findViewById(R.id.cbProtocol);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);

        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        findViewById(R.id.ivLogin).setOnClickListener(this);
        tvNowLogin.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    /**
     * The loading view shown here is closed by dismissProgressDialog in loginEventBus once a
     * response event arrives.
     */
    private void startLoginProgress() {
        showLoading();
        LoginService.login(username, password);
    }

    /**
     * Checks run in order and stop at the first failure with one toast. The password must be 6 to
     * 16 characters after trimming, and the protocol box is checked last. Example: account
     * "1381234" with password "abc12" passes the empty checks and the account-length check, then
     * stops at password length 5 < 6. When offline, the fields are not read at all.
     */
    private void checkUserPass() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(LoginActivity.this, "请链接网络");
            return;
        }
        String name = etAccount.getText().toString().trim();
        String typedPassword = etPassword.getText().toString().trim();
        username = name;
        password = typedPassword;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(typedPassword)) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.password_not_null));
        } else if (name.length() < 6) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.username_length_not_short_six));
        } else if (typedPassword.length() < 6) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.password_length_not_short_six));
        } else if (typedPassword.length() > 16) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!PasswordUtils.isPhoneNumber(name)) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.username_only_input_phone_number));
        } else if (PasswordUtils.hasIllegalChars(typedPassword)) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.password_only_input_char_and_number));
        } else if (!this.cbProtocol.isChecked()) {
            ToastUtils.showShortToast(LoginActivity.this, getString(R.string.read_privacy_tips));
        } else {
            startLoginProgress();
        }
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);

        setTitle("登录");

        bindViews();
        restoreSavedCredentials();

        //微信APP支付结果页面，微信SDK所使用的类
        try {
            // Looks up the payment callback class by reflection under the app's own package name.
            // If it is absent, a dialog that ignores outside touches is shown, and setup still
            // continues.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付 WXPayEntryActivity").create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

        // Runs last, after the fields are filled, because checkUserPass reads the EditTexts rather
        // than the cached values.
        attemptAutoLogin();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean loginResponseBean) {
        // A null head skips both branches and only dismisses the progress dialog.
        if (loginResponseBean.getHead() != null && "0".equals(loginResponseBean.getHead().getResultCode())) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else if (loginResponseBean.getHead() != null) {
            ToastUtils.showShortToast(LoginActivity.this, loginResponseBean.getHead().getResultMsg());
            // Only this exact server message clears the password field; every other failure keeps
            // the typed password.
            if ("用户名或密码错误".equals(loginResponseBean.getHead().getResultMsg())) {
                etPassword.setText(null);
            }
        }
        dismissProgressDialog();
    }

    public void onClick(View view) {
        // BaseActivity's handler runs first for every click; ids not listed here reach default and
        // do nothing more.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivLogin:
                checkUserPass();
                return;
            case R.id.tvNowLogin:
                startActivity(new Intent(this, RegisterActivity.class));
                return;
            case R.id.tvPrivacy:
                ProtocolActivity.start(this, true);
                return;
            case R.id.tvProtocol:
                ProtocolActivity.start(this, false);
                return;
            default:
                return;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the subscription made in initViews so login events stop reaching this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
