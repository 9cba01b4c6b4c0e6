/*
 * Shows a centered confirm dialog from dialog_add_tips, with a title, a confirm button and a
 * cancel button, sized to DensityUtils.dp2px(280). The setters can be chained and replace the
 * layout's texts only with non-empty values. Either button notifies the optional ConfirmListener
 * and then closes the dialog.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener{

  private ConfirmListener listener;

  TextView confirmButton, cancelButton, titleView;

  public ConfirmDialog(@NonNull Context context) {
    super(context, R.style.myDialogTheme);
    init();
  }

  private void init() {
    setContentView(R.layout.dialog_add_tips);
    Window window = getWindow();
    // params stays null when there is no window, so the size is applied only when a window exists.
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
    // The cancel listener is registered before cancelButton is looked up; the cancelButton field
    // itself is used only to set its text.
    findViewById(R.id.bt_cancel).setOnClickListener(this);
    confirmButton = findViewById(R.id.bt_ok);
    cancelButton= findViewById(R.id.bt_cancel);
    titleView = findViewById(R.id.text1);
    confirmButton.setOnClickListener(this);
  }

  public ConfirmDialog setCancelText(String text){
    // Null or empty text leaves the layout's default label.
    if (!TextUtils.isEmpty(text)){
      cancelButton.setText(text);
    }
    return this;
  }

  public ConfirmDialog setTitle(String title){
    if (!TextUtils.isEmpty(title)){
      titleView.setText(title);
    }
    return this;
  }

  public ConfirmDialog setConfirmText(String text){
    if (!TextUtils.isEmpty(text)){
      confirmButton.setText(text);
    }
    return this;
  }

  public ConfirmDialog setListener(ConfirmListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bt_ok:
        // The listener is called before dismiss, so it runs while the dialog is still showing.
        if (listener != null){
          listener.onConfirm();
        }
        dismiss();
        break;
      case R.id.bt_cancel:
        if (listener != null){
          listener.onCancel();
        }
        dismiss();
        break;
    }
  }

  public interface ConfirmListener{

    void onConfirm();

    void onCancel();
  }

}
