/*
 * Feedback screen that checks the text field and, on submit, shows a blocking progress dialog for
 * two seconds before thanking the user and closing.
 */
package com.elnorex.phonelocation.activity;

import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zxierbazi.sjhdw.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText remarkEditText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCommit:
                // Input made only of whitespace counts as empty and is rejected with a Snackbar,
                // and nothing is submitted.
                if (TextUtils.isEmpty(remarkEditText.getText().toString().trim())) {
                    Snackbar.make(remarkEditText, "请输入反馈内容", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                submitFeedback();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("意见反馈");
        remarkEditText = findViewById(R.id.etRemark);
        findViewById(R.id.btCommit).setOnClickListener(this);
    }

    private void submitFeedback() {
        showProgressDialog("提示", "提交中...", false);
        // Counts down 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish has any
        // effect.
        CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Dismisses the non-cancelable dialog before the screen finishes.
                dismissProgressDialog();
                Toast.makeText(FeedbackActivity.this, "提交成功，谢谢您的反馈！", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        countDownTimer.start();
    }
}
