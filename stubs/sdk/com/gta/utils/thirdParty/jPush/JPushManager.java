// Stand-in for the gta utils' JPushManager, the push service's end on the phone (not served by any
// registry): deliver() hands a message or notification to the callback, only while push is enabled
// and only for the alias that was set.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushManager {

    public interface JPushCallback {
        /**
         * @param alias   the alias the push was sent to
         * @param id      the push's id, counting from 1
         * @param content the push's text
         * @param extras  extras (the stand-in sends none: null)
         */
        void onReceive(String alias, int id, String content, String extras);
    }

    private static final JPushManager instance = new JPushManager();

    private volatile boolean pushEnabled = false;
    private volatile String alias;
    private volatile JPushCallback notificationCallback;
    private volatile JPushCallback messageCallback;
    private int lastId = 0;

    public static JPushManager getInstance() {
        return instance;
    }

    /**
     * The stand-in has no connection to open.
     */
    public void init() {
    }

    /**
     * The stand-in has no connection to open and shows no system notification to open the
     * activity from.
     */
    public void init(Context context, Class<?> activityClass) {
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /**
     * A null alias receives nothing.
     */
    public void setAlias(String alias, Context context) {
        this.alias = alias;
    }

    public void setNotificationCallback(JPushCallback callback) {
        notificationCallback = callback;
    }

    public void setMessageCallback(JPushCallback callback) {
        messageCallback = callback;
    }

    /**
     * Called by the push service (in tests, by the test): delivers a notification or a message
     * to {@code toAlias} on the calling thread.
     *
     * @return whether it reached a callback
     */
    public synchronized boolean deliver(String toAlias, boolean notification, String content) {
        JPushCallback callback = notification ? notificationCallback : messageCallback;
        if (!pushEnabled || alias == null || !alias.equals(toAlias) || callback == null) {
            return false;
        }
        lastId++;
        callback.onReceive(toAlias, lastId, content, null);
        return true;
    }
}
