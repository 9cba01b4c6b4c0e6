/*
 * Shows a first-run consent dialog that cannot be cancelled and whose body text holds two tappable
 * links, both opening ProtocolActivity, the second with an "isPrivacy" extra. The views are built
 * in onCreate, so the layout exists only once the dialog is first shown. Tapping either button
 * dismisses the dialog and then reports agree or disagree to the listener given through
 * setListener. onClick calls that listener directly, so it has to be set before the dialog is
 * shown.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.PackageUtils;
import com.zxierbazi.sjhdw.R;

public class FirstProtocolDialog extends Dialog implements View.OnClickListener {

    private FirstProtocolListener listener;
    /**
     * Used by the link spans to start ProtocolActivity and by initView to measure the screen
     * width.
     */
    private Context context;

    public FirstProtocolDialog(@NonNull Context context) {
        super(context, R.style.dialog_translation);
        this.context = context;
    }

    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    private void initView() {
        setContentView(R.layout.dialog_first_protocol);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is 88% of the screen width in pixels: 1080 px gives 950.4, which the int
            // cast truncates to 950.
            layoutParams.width = (int) (getScreenWidth(context) * 0.88);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        TextView title = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        title.getPaint().setFakeBoldText(true);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String name = PackageUtils.getAppName();
        spannableStringBuilder.append("欢迎您使用").append(name).append("\n")
                .append("我们非常重视您的隐私和个人信息保护，请您充分阅读并理解《用户协议》和《隐私政策》，我们将按照前述政策为您提供更好的服务，点击同意按钮表示您同意以上协议。\n以下为权限说明：\n")
                .append("首页功能中需获取定位权限，用于显示实时位置经纬度；");

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                context.startActivity(new Intent(context, ProtocolActivity.class));
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("isPrivacy", true);
                context.startActivity(intent);
            }
        };

        // The span offsets below are hard-coded character counts into the appended text. The
        // greeting adds 5 characters, the name and a newline, and 27 more characters lead up to
        // the first bracketed title. So the user agreement title starts at nameLength + 33 and
        // runs 6 characters including its brackets. One joining character follows, then the
        // privacy policy title takes the next 6. Any change to the wording must update these
        // numbers.
        int nameLength = name.length();

        spannableStringBuilder.setSpan(agreementSpan, nameLength + 33, nameLength + 33 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacySpan, nameLength + 33 + 7, nameLength + 33 + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannableStringBuilder);
        // Black covers the text from the start up to nameLength + 91. The two link ranges are then
        // recolored blue over it, at the same offsets as the clickable spans.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, nameLength + 58 + 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), nameLength + 33, nameLength + 33 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), nameLength + 33 + 7, nameLength + 33 + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps on a ClickableSpan reach its onClick. The text is set again
        // after the color spans are added so the view shows them.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableStringBuilder);
        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public FirstProtocolDialog setListener(FirstProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatching, so the listener callback runs while the
        // dialog is already closing.
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onAgree();
                break;
            case R.id.tvSecondary:
                listener.onDisagree();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface FirstProtocolListener {
        void onDisagree();

        void onAgree();
    }
}
