/*
 * Looks up where a phone number is registered and shows its province, city and carrier. The number
 * comes from the launching intent or from typing. query reads the trimmed field, refuses an empty
 * one with a toast, and fills the three text views from PhoneNumberQuery, which is given the app's
 * package name.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.util.ToastUtils;
import com.zxierbazi.sjhdw.R;

/**
 * Number lookup: province, city and carrier of a phone number from the bundled phone.db.
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private TextView provinceView;
    private TextView cityView;
    private TextView carrierView;

    /**
     * lookUpNow asks initViews to run the query as soon as the screen opens; it takes effect only
     * when the number is non-empty.
     */
    public static void start(Context context, String phone, boolean lookUpNow) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("lookUpNow", lookUpNow);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("号码归属地");
        phoneEditText = findViewById(R.id.etPhone);
        provinceView = findViewById(R.id.tvProvince);
        cityView = findViewById(R.id.tvCity);
        carrierView = findViewById(R.id.tvCarrier);
        findViewById(R.id.btnQuery).setOnClickListener(this);

        String phone = getIntent().getStringExtra("phone");
        phoneEditText.setText(phone);
        // Only a given number is looked up at once; an empty one waits for the query button.
        if (getIntent().getBooleanExtra("lookUpNow", false) && !TextUtils.isEmpty(phone)) {
            query();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnQuery:
                query();
                break;
        }
    }

    /**
     * Reads the field rather than the intent, so an edited number is what gets looked up; "
     * 13800000000 " is queried as "13800000000".
     */
    private void query() {
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "请输入手机号码");
            return;
        }
        // phone.db is copied into the files dir by AutoLoginService.initDeviceUser.
        NumberAddressBean address = PhoneNumberQuery.queryNumberAddress(phone, getPackageName());
        // The bean's type value is what appears in the carrier view.
        provinceView.setText(address.getProvince());
        cityView.setText(address.getCity());
        carrierView.setText(address.getType());
    }
}
