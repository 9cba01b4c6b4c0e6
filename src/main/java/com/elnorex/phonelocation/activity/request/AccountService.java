/*
 * Wraps five account calls as static methods: deleting one's own account, sending an SMS code,
 * loading configuration and two kinds of registration. Each method queues one request with
 * AppExecutors.runNetworkIO and returns at once. The outcome leaves only as an object posted on
 * the default EventBus: a DeleteUserEvent, SendSMSEvent, ConfigEvent or RegisterResponseBean. A
 * response code of 900 is turned into a TokenEvent in place of that result. In loadConfigs and the
 * two register methods this happens only once success() is false. No state is kept between calls,
 * so calls may overlap and their events arrive in whatever order the server answers.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.ConfigKeys;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AccountService {
    /**
     * 账号注销服务
     */
    public static void deleteUserBySelf(final DeleteUserBySelfDto deleteUserBySelf) {
        // The DTO is captured by the lambda and sent inside the executor task, so the caller gets
        // no return value and must wait for a DeleteUserEvent or TokenEvent.
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(deleteUserBySelf);
            // A response other than code 900 posts its success and message directly; code 900
            // posts a TokenEvent.
            if (response != null && response.getCode() != 900) {
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            } else if (response != null) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                // A null response is reported as a failed DeleteUserEvent with a fixed retry
                // message, so a waiting screen still gets a reply when no response object came
                // back.
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(false).setMsg("网络请求失败，请重试！"));
            }
        });
    }

    /**
     * 发送短信验证码服务
     */
    public static void sendSmsCode(final SendSmsCodeDto sendSmsCodeDto) {
        // Runs on the network executor like the account deletion call, and reports through
        // SendSMSEvent.
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).sendSmsCode(sendSmsCodeDto);
            // Same shape as the account deletion call: every response other than code 900 is
            // posted as a SendSMSEvent.
            if (response != null && response.getCode() != 900) {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            } else if (response != null) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                // A null response becomes a failed SendSMSEvent carrying the same fixed retry
                // message as the deletion call.
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(false).setMsg("网络请求失败，请重试！"));
            }
        });
    }

    /**
     * Fetches the server configuration map and reduces it to a single flag, whether SMS
     * verification is needed during registration.
     */
    public static void loadConfigs() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = HttpUtils.getInstance().getService(CommonApiService.class).configs(new BaseDto());
            if (response.success() && response.getData() != null) {
                Map<String, String> configs = response.getData();
                // Only the exact string "true" sets the flag, since equals is case-sensitive. A
                // missing key gives null and so false, and "TRUE" or "1" also give false.
                String value = configs.get(ConfigKeys.needSmsVerificationCodeKey);
                EventBus.getDefault().post(new ConfigEvent().setNeedVerificationCode("true".equals(value)));
            } else {
                if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    // Other failures post a ConfigEvent without setting the flag, so subscribers
                    // get a reply with whatever value the event holds by default.
                    EventBus.getDefault().post(new ConfigEvent());
                }
            }
        });
    }

    /**
     * Reports through a RegisterResponseBean instead of an event class. On success its head has
     * result code "0" and no message. On a non-900 failure the head has the server message and no
     * result code.
     */
    public static void register(final String account, final String password) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).register(new RegisterUserDto(account, password));
            if (response.success()) {
                RegisterResponseBean responseBean = new RegisterResponseBean();
                ResponseHeadBean headBean = new ResponseHeadBean();
                // Result code "0" is the only success marker set here; the failure branch leaves
                // the code unset.
                headBean.setResultCode("0");
                responseBean.setHead(headBean);
                EventBus.getDefault().post(responseBean);
            } else {
                if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    RegisterResponseBean responseBean = new RegisterResponseBean();
                    ResponseHeadBean headBean = new ResponseHeadBean();
                    headBean.setResultMsg(response.getMessage());
                    responseBean.setHead(headBean);
                    EventBus.getDefault().post(responseBean);
                }
            }
        });
    }

    /**
     * 根据手机号验证码注册
     *
     * @param phone
     * @param password
     * @param smsCode
     */

    public static void registerBySmsCode(final String phone, final String password, final String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            // The phone value is passed in both the first and third positions of
            // RegisterBySmsCodeDto, alongside the password and SMS code.
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).registerBySmsCode(new RegisterBySmsCodeDto(phone, password, phone, smsCode));
            if (response.success()) {
                RegisterResponseBean responseBean = new RegisterResponseBean();
                ResponseHeadBean headBean = new ResponseHeadBean();
                headBean.setResultCode("0");
                responseBean.setHead(headBean);
                EventBus.getDefault().post(responseBean);
            } else {
                if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    RegisterResponseBean responseBean = new RegisterResponseBean();
                    ResponseHeadBean headBean = new ResponseHeadBean();
                    headBean.setResultMsg(response.getMessage());
                    responseBean.setHead(headBean);
                    EventBus.getDefault().post(responseBean);
                }
            }
        });
    }

}
