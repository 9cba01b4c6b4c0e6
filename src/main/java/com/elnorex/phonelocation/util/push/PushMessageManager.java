/*
 * One shared instance keeps a list of listeners used as a stack. handleMessage parses the outer
 * JSON on the caller's thread, then posts to the main thread, where it takes the latest listener
 * at that moment and parses the data into the bean matching sendType.
 */
package com.elnorex.phonelocation.util.push;

import android.os.Handler;
import android.os.Looper;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.json.JsonUtils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands push messages to the screen on top: the listener added last gets each message on the
 * main thread.
 */
public class PushMessageManager {
    private static final PushMessageManager instance = new PushMessageManager();

    /**
     * Guarded by this object's lock; the last element is the one messages go to.
     */
    private final List<PushMessageListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface PushMessageListener {
        void onFriendRequest(JPushBean bean);

        void onFriendRequestResult(JPushBean bean);

        void onRequestAskForFriendLocation(RequestAskForFriendLocationMsg msg);

        void onReplyAskForFriendLocation(ReplyAskForFriendLocationMsg msg);
    }

    /**
     * The push message text: {"sendType": 1..4, "data": {...}}.
     */
    private static class PushMessage {
        private int sendType;
        /**
         * Kept as a raw JSON tree so it can be parsed into a different class for each sendType.
         */
        private JsonElement data;
    }

    public static PushMessageManager getInstance() {
        return instance;
    }

    /**
     * Adding the same listener twice lists it twice; removeListener drops only its first entry.
     */
    public synchronized void addListener(PushMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(PushMessageListener listener) {
        listeners.remove(listener);
    }

    private synchronized PushMessageListener getTopListener() {
        // An empty list gives null, so messages that arrive while no listener is registered are
        // dropped.
        return listeners.isEmpty() ? null : listeners.get(listeners.size() - 1);
    }

    /**
     * Reads a push message and calls the matching method of the top listener on the main thread.
     * Unreadable messages and unknown send types are dropped.
     */
    public void handleMessage(String content) {
        final PushMessage message = JsonUtils.fromJson(content, PushMessage.class);
        if (message == null || message.data == null) {
            return;
        }
        // Turned back into a JSON string so the typed parse below can use the same fromJson call.
        final String data = message.data.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the post runs, not when the message arrived, so a listener added
                // or removed in between decides who gets it.
                PushMessageListener listener = getTopListener();
                if (listener == null) {
                    return;
                }
                switch (message.sendType) {
                    case 1:
                        listener.onFriendRequest(JsonUtils.<JPushBean>fromJson(data, JPushBean.class));
                        break;
                    case 2:
                        listener.onFriendRequestResult(JsonUtils.<JPushBean>fromJson(data, JPushBean.class));
                        break;
                    case 3:
                        listener.onRequestAskForFriendLocation(JsonUtils.<RequestAskForFriendLocationMsg>fromJson(data, RequestAskForFriendLocationMsg.class));
                        break;
                    case 4:
                        listener.onReplyAskForFriendLocation(JsonUtils.<ReplyAskForFriendLocationMsg>fromJson(data, ReplyAskForFriendLocationMsg.class));
                        break;
                }
            }
        });
    }
}
