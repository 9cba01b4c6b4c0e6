/*
 * Sets up push: it initialises the push manager, binds the alias to the cached user name and
 * installs callbacks for notifications and custom messages. When no user name is cached, push ends
 * up disabled.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import com.gta.utils.thirdParty.jPush.JPushManager;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.push.PushMessageManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushHelper {

	private static WeakReference<Context> contextRef;

	public static void init(Context context) {
		// Held weakly, so this static field does not keep the context alive.
		contextRef = new WeakReference<>(context);
		JPushManager.getInstance().init();
		setPushEnabled(true);
		String userName = CacheUtils.getUserPassword().getUserName();
		if (!TextUtils.isEmpty(userName)) {
			JPushManager.getInstance().setAlias(userName, contextRef.get());
		} else {
			// Push was enabled just above; without a user name the alias is cleared and push is
			// turned off again.
			JPushManager.getInstance().setAlias(null, contextRef.get());
			setPushEnabled(false);
		}
		JPushManager.getInstance().setNotificationCallback(new JPushManager.JPushCallback() {
			@Override
			public void onReceive(String alias, int id, String content, String extras) {
				try {
					// Non-JSON content or a missing sendType or detailId key throws JSONException,
					// which is only printed.
					JSONObject object = new JSONObject(content);
					object.getLong("sendType");
					object.getString("detailId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		JPushManager.getInstance().setMessageCallback(new JPushManager.JPushCallback() {
			@Override
			public void onReceive(String alias, int id, String content, String extras) {
				if (content != null) {
					try {
						// Any failure while handling is printed, so it does not escape the
						// callback.
						PushMessageManager.getInstance().handleMessage(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void setPushEnabled(boolean isEnable) {
		JPushManager.getInstance().setPushEnabled(isEnable);
	}
}
