/*
 * A bottom dialog that asks the user to confirm a VIP agreement, with a link that opens
 * ProtocolVipActivity. The view is inflated in the constructor so that setOnConfirmListener can
 * wire the confirm button before the dialog is shown. onCreate then installs that view and sizes
 * the window to full width.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.ProtocolVipActivity;
import com.zxierbazi.sjhdw.R;

/**
 *  vip协议
 */

public class VipAgreementDialog extends Dialog {

  private View contentView;

  private TextView confirmView;

  public VipAgreementDialog(@NonNull Context context) {
    super(context, R.style.dialog_translation);

    init();
  }

  private void init() {
    // The view is inflated without a parent and is attached later in onCreate.
    contentView = getLayoutInflater().inflate(R.layout.dialog_vip_agreement_confirm, null);
    confirmView = contentView.findViewById(R.id.tvConfirm);
    contentView.findViewById(R.id.tvProtocol).setOnClickListener(view -> {
      openProtocol(view);
    });
  }

  private void openProtocol(View view){
    Intent intent = new Intent(getContext(), ProtocolVipActivity.class);
    getContext().startActivity(intent);
  }

  private void dismissAndNotify(View.OnClickListener listener, View view){
    // The dialog is dismissed first, and then the original click view is forwarded to the caller's
    // listener.
    dismiss();
    listener.onClick(view);
  }

  public VipAgreementDialog setOnConfirmListener(View.OnClickListener onConfirmListener){
    confirmView.setOnClickListener(view -> {
      dismissAndNotify(onConfirmListener, view);
    });
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(contentView);
    Window window = getWindow();
    WindowManager.LayoutParams params = null;
    if (window != null) {
      window.setGravity(Gravity.BOTTOM);
      params = window.getAttributes();
    }

    if (params != null) {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
    }

  }
}
