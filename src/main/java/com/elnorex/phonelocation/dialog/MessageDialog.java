/*
 * Shows a centered message dialog from dialog_add_tips2, sized to DensityUtils.dp2px(280), with
 * confirm and cancel buttons; touching outside does not close it. The setters can be chained. A
 * click on either button calls the matching MessageListener method, if one is set, and then
 * dismisses the dialog.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorex.phonelocation.util.DensityUtils;
import com.zxierbazi.sjhdw.R;

/**
 * 可以进行[确认、取消]的弹框
 */

public class MessageDialog extends Dialog implements View.OnClickListener {

  private MessageListener listener;

  private TextView confirmButton, cancelButton;
  TextView messageView;

  public MessageDialog(@NonNull Context context) {
    super(context, R.style.myDialogTheme);
    init();
  }

  private void init() {
    setContentView(R.layout.dialog_add_tips2);
    setCanceledOnTouchOutside(false);

    Window window = getWindow();
    WindowManager.LayoutParams params = null;
    if (window != null) {
      window.setGravity(Gravity.CENTER);
      params = window.getAttributes();
    }

    if (params != null) {
      params.width = DensityUtils.dp2px(280.0F);
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
    }

    messageView = findViewById(R.id.tvDes);
    confirmButton = findViewById(R.id.bt_ok);
    confirmButton.setOnClickListener(this);
    cancelButton = findViewById(R.id.bt_cancel);
    cancelButton.setOnClickListener(this);
  }

  public MessageDialog setCancelText(String text) {
    // Unlike setMessage, any value is applied here, including null or empty text.
    if (cancelButton != null) {
      cancelButton.setText(text);
    }
    return this;
  }

  public MessageDialog setMessage(String message) {
    // A null or empty message keeps the layout's default text.
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    }
    return this;
  }

  public MessageDialog setConfirmText(String text) {
    if (confirmButton != null) {
      confirmButton.setText(text);
    }
    return this;
  }

  public MessageDialog setListener(MessageListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bt_ok:
        if (listener != null) {
          listener.onConfirm();
        }
        break;
      case R.id.bt_cancel:
        if (listener != null) {
          listener.onCancel();
        }
        break;
      default:
    }
    // This runs after the switch for every click, so the dialog closes even when no listener is
    // set.
    dismiss();
  }

  public interface MessageListener {

    void onConfirm();

    void onCancel();
  }

}
