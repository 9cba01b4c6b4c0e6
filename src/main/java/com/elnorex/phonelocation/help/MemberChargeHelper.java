/*
 * Decides charging and tip display from the server config in the cached login data and from local
 * preferences.
 */
package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class MemberChargeHelper {


    public static boolean isChargeEnabled() {
        // cityFree defaults to true, so charging stays off until that preference is stored as
        // false and the ischarge config is true.
        return (CacheUtils.getLoginData().getConfigBoolean("ischarge", false) && !(boolean) SharePreferenceUtils.get("cityFree", true));
    }

    public static boolean shouldShowAddFriendTip() {
        // True whenever charging is off, so the tip is hidden only when charging is on and
        // dw_show_addfriend_tip is false.
        return CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) || !isChargeEnabled() || (boolean) SharePreferenceUtils.get("cityFree", true);
    }

    /**
     * Analytics may start only once the user has agreed to the protocol.
     */
    public static boolean isAnalyticsEnabled() {
        return (boolean) SharePreferenceUtils.get("is_read_protocol", false);
    }

}
