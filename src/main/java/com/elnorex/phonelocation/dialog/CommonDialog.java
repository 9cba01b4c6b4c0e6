/*
 * Builds and shows an AlertDialog with a custom title and content view, a positive button and an
 * optional negative button, and forwards button taps to a ButtonCallback. The Builder inflates the
 * view in its constructor and collects optional settings through its setters. It wires the buttons
 * and creates the dialog only inside show, so every setter must be called before show. When
 * showOverlay is set, show can also request the draw-over-other-apps permission or place the
 * window as a system overlay. The returned CommonDialog holds no state.
 */
package com.elnorex.phonelocation.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zxierbazi.sjhdw.R;

import java.lang.reflect.Field;

/**
 * 公共对话框
 */
public class CommonDialog {

  /**
   * 接口回调
   */
  public interface ButtonCallback{
    void onPositive();
    void onNegative();
  }

  /**
   * The methods are empty so callers override only the button they care about.
   */
  public static class SimpleButtonCallback implements ButtonCallback{

    @Override
    public void onPositive() { }

    @Override
    public void onNegative() { }
  }

  /**
   * 对话框的默认参数
   */
  public static class Builder {

    private final Context context;
    private final String title;
    private final String content;
    private final String positiveText;
    private String negativeText;
    private ButtonCallback callback;

    /**
     * This stays null until show creates the dialog; resetShowing and setOverlayWindowType both
     * depend on it.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    private TextView titleView, contentView;

    private boolean autoDismiss = true;
    private boolean showOverlay = false;

    public Builder(Context context, String title, String content, String positiveText){
      this.context = context;
      this.title = title;
      this.content = content;
      this.positiveText = positiveText;

      initView();
    }

    /**
     * Uses reflection to find a field named mShowing on the dialog's direct superclass and set it
     * to false. Any lookup or access failure is printed and otherwise ignored.
     */
    private void resetShowing(){
      try {
        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(dialog, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void bindButtons(){
      // Without a callback the buttons get null listeners, so a tap just closes the dialog.
      if (callback == null){
        builder.setPositiveButton(positiveText, null);
        if (negativeText != null){
          builder.setNegativeButton(negativeText, null);
        }
      } else{
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.onPositive();
            // 点击的时候，是否dismiss
            if (!autoDismiss){
              resetShowing();
            }
          }
        });

        if (negativeText != null){
          builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              callback.onNegative();
              // 点击的时候，是否dismiss
              if (!autoDismiss){
                resetShowing();
              }
            }
          });
        }
      }
    }

    private void setOverlayWindowType(){
      // 显示在悬浮窗上面
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
      } else {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      }
    }

    @SuppressLint("InflateParams")
    private void initView(){
      View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_base_textview, null);
      titleView = dialogView.findViewById(R.id.tv_title);
      titleView.setText(title);
      contentView = dialogView.findViewById(R.id.tv_content);
      contentView.setText(content);
      builder = new AlertDialog.Builder(context).setView(dialogView);
    }

    /**
     * 创建对话框
     * @param cancelable 是否可以取消
     * @return dialog
     */
    public CommonDialog show(boolean cancelable){
      bindButtons();
      dialog = builder.create();

      // Only the false case is applied; with true the dialog keeps whatever the builder set.
      if (!cancelable){
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
      }

      // 显示到悬浮窗上面
      if (showOverlay){
        // 6.0 or 6.0+ 显示Overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Without the overlay permission, the settings page for this package is opened and the
          // window type is left unchanged, so the dialog shows as a normal dialog.
          if (!Settings.canDrawOverlays(context)){
            // 没权限，申请权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
          } else {
            setOverlayWindowType();
          }
        } else {
          setOverlayWindowType();
        }
      }

      dialog.show();
      return new CommonDialog(this);
    }

    /**
     * This is applied to the AlertDialog.Builder itself, so it still holds when show is later
     * called with true.
     */
    public Builder setNotCancelable(){
      builder.setCancelable(false);
      return this;
    }

    public Builder setCallback(ButtonCallback callback){
      this.callback = callback;
      return this;
    }

    public Builder setNegativeText(String negativeText){
      this.negativeText = negativeText;
      return this;
    }
  }

  private CommonDialog(Builder builder){
  }
}
