package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for register_by_sms_code; userName is the account, phone receives the code.
 */
public class RegisterBySmsCodeDto extends BaseDto {

    private String userName;
    private String password;
    private String phone;
    private String smsCode;

    /**
     * All four arguments are Strings, so a swapped order still compiles; keep userName, password,
     * phone, smsCode.
     */
    public RegisterBySmsCodeDto(String userName, String password, String phone, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
        this.smsCode = smsCode;
    }
}
