/*
 * Handles two start-up tasks on the network executor. autoLogin signs in with saved credentials
 * and posts an AutoLoginEvent that carries only a success flag. Before that post, it caches the
 * returned LoginVO and the credentials through CacheUtils on success, or an empty LoginVO on
 * failure. initDeviceUser copies a database asset into the app's files and then registers the
 * device with the server. It ignores the response and posts nothing.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.AssetCopier;

import de.greenrobot.event.EventBus;

public class AutoLoginService {
    public static void autoLogin(String account, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class).login(new RegisterUserDto(account, password));
            if (response.success()) {
                LoginVO loginVO = response.getData();
                CacheUtils.setLoginData(loginVO);
                CacheUtils.setUserNamePassword(account, password);

                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(true));
            } else {
                // A failed attempt replaces the cached login data with an empty LoginVO; the
                // stored account and password are left as they were.
                CacheUtils.setLoginData(new LoginVO());
                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(false));
            }
        });
    }

    public static void initDeviceUser() {
        AppExecutors.runNetworkIO(() -> {
            // The copy and the newDeviceUser request run in one executor task, so the request is
            // sent only after copyAssetToFiles returns.
            AssetCopier.copyAssetToFiles(MyApplication.instance, "phone.db");
            HttpUtils.getInstance().getService(CommonApiService.class).newDeviceUser(new ApplicationDto());
        });
    }

}
