/*
 * A full-width bottom dialog that asks for a password and passes it to a PasswordListener once it
 * passes local checks. Tapping the tvLogout view runs submit. A failed check shows a toast and
 * leaves the dialog open for another try.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PasswordUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

public class PasswordDialog extends Dialog implements View.OnClickListener{

  private Context context;
  private PasswordListener listener;

  private AppCompatEditText passwordInput;

  public PasswordDialog(@NonNull Context context) {
    super(context, R.style.BottomDialog);
    this.context = context;
    init();
  }

  private void init() {
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.dialog_delete_user_password);
    Window window = getWindow();
    WindowManager.LayoutParams params = null;
    if (window != null) {
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(R.style.BottomDialog_Animation);
      params = window.getAttributes();
    }

    if (params != null) {
      // The width is the display width in pixels, so the sheet spans the whole screen.
      params.width = context.getResources().getDisplayMetrics().widthPixels;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
    }

    passwordInput = findViewById(R.id.etPassword);
    findViewById(R.id.tvLogout).setOnClickListener(this);
  }

  /**
   * The checks run in this order and stop at the first failure: network, empty, shorter than 6,
   * longer than 16, then illegal characters. Example: "  abc12 " trims to "abc12", which has
   * length 5, so only the too-short toast appears.
   */
  private void submit(){
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showShortToast(context, "请链接网络");
      return;
    }
    // The text is trimmed first, so surrounding spaces neither count toward the length nor get
    // passed to the listener.
    String password = passwordInput.getText().toString().trim();
    if (TextUtils.isEmpty(password)) {
      ToastUtils.showShortToast(context, context.getString(R.string.password_not_null));
      return;
    }
    if (password.length() < 6) {
      ToastUtils.showShortToast(context, context.getString(R.string.password_length_not_short_six));
      return;
    }
    if (password.length() > 16) {
      ToastUtils.showShortToast(context, context.getString(R.string.confirm_password_length_not_long_32));
      return;
    }
    if (PasswordUtils.hasIllegalChars(password)) {
      ToastUtils.showShortToast(context, context.getString(R.string.password_only_input_char_and_number));
      return;
    }
    // Once all checks pass, the dialog is dismissed even when no listener is set.
    if (listener != null){
      listener.onPasswordConfirmed(password);
    }
    dismiss();
  }

  public PasswordDialog setListener(PasswordListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tvLogout:
        submit();
        break;
    }
  }

  public interface PasswordListener{
    void onPasswordConfirmed(String password);
  }

}
