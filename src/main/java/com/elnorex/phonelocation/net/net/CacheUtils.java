package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * The saved account and password and the data of the last login, kept as JSON in the app's
 * preferences.
 */
public class CacheUtils {

    private static final String FILE_NAME = "cache_data";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_LOGIN_DATA = "login_data";

    private static SharedPreferences sp;

    /**
     * Must run before any other method here; sp stays null until then.
     */
    public static void init(Context context) {
        // Uses the application context, so the preferences do not hold on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved account and password; both null when none is saved.
     */
    public static UserPassword getUserPassword() {
        UserPassword userPassword = JsonUtils.fromJson(sp.getString(KEY_USER_PASSWORD, null), UserPassword.class);
        return userPassword == null ? new UserPassword() : userPassword;
    }

    public static void setUserNamePassword(String userName, String password) {
        UserPassword userPassword = new UserPassword();
        userPassword.userName = userName;
        userPassword.password = password;
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        sp.edit().putString(KEY_USER_PASSWORD, JsonUtils.toJson(userPassword)).apply();
    }

    /**
     * The data of the last login; an empty LoginVO before any login.
     */
    public static LoginVO getLoginData() {
        LoginVO loginVO = JsonUtils.fromJson(sp.getString(KEY_LOGIN_DATA, null), LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        sp.edit().putString(KEY_LOGIN_DATA, JsonUtils.toJson(loginVO)).apply();
    }

    /**
     * True while the logged-in user holds the feature and it has not expired.
     */
    public static boolean canUse(FeatureEnum feature) {
        // Reads and parses the saved JSON again on every call.
        LoginVO loginVO = getLoginData();
        if (loginVO.getUserFeatures() == null) {
            return false;
        }
        // The first matching entry that has not expired wins; duplicate entries for a feature do
        // no harm.
        for (UserFeatureVO userFeature : loginVO.getUserFeatures()) {
            if (userFeature.getFeature() == feature
                    && (userFeature.getExpireTime() == 0 || userFeature.getExpireTime() > System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    public static class UserPassword {

        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
