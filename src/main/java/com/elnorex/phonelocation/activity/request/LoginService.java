/*
 * Logs in with an account and password on the network executor and reports the result as a
 * LoginResponseBean posted on the default EventBus. On success the returned LoginVO and the
 * credentials are cached through CacheUtils before the bean is posted, and the bean's head carries
 * result code "0". On failure the cached login data is replaced by an empty LoginVO and the head
 * carries the server message instead. There is no separate TokenEvent branch for code 900 here.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

public class LoginService {
    public static void login(final String account, final String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class).login(new RegisterUserDto(account, password));
            if (response.success()) {
                LoginVO loginVO = response.getData();
                CacheUtils.setLoginData(loginVO);
                CacheUtils.setUserNamePassword(account, password);

                LoginResponseBean responseBean = new LoginResponseBean();
                ResponseHeadBean headBean = new ResponseHeadBean();
                headBean.setResultCode("0");
                responseBean.setHead(headBean);
                EventBus.getDefault().post(responseBean);
            } else {
                // The saved account and password are not touched on failure; only the login data
                // is replaced.
                CacheUtils.setLoginData(new LoginVO());
                LoginResponseBean responseBean = new LoginResponseBean();
                ResponseHeadBean headBean = new ResponseHeadBean();
                headBean.setResultMsg(response.getMessage());
                responseBean.setHead(headBean);
                EventBus.getDefault().post(responseBean);
            }
        });
    }
}
