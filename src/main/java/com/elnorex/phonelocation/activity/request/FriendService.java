/*
 * Sends friend-related requests: listing friends, checking whether someone is not yet a friend,
 * sending and listing friend requests, processing a request and deleting a friend. Each method
 * wraps one CommonApiService call in an executor task and turns the response into one posted
 * object. That object may be a dedicated event class, the raw PagedList or ApiResponse, or nothing
 * at all. A failed response with code 900 gives a TokenEvent in every method. The two friend list
 * methods post different types for the same request. A screen must subscribe to FriendListEvent or
 * to PagedList depending on which method it calls.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.DeleteFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.FriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

/**
 * Each method runs one request on the network executor and returns nothing; results reach callers
 * only as events posted through EventBus.getDefault().post(), so subscribers must be registered before the call is
 * made.
 */
public class FriendService {
    /**
     * 查询好友列表
     *
     * @param dto
     */
    public static void fetchFriendListEvent(FriendListDto dto) {
        // On success only the page content goes into the event. The paging fields of the PagedList
        // are not passed on.
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class).friendList(dto);
            FriendListEvent event = new FriendListEvent();
            if (response.success()) {
                event.setSuccess(true);
                event.setUserlist(response.getData().getContent());
                EventBus.getDefault().post(event);
            } else {
                if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    // The event created before the branch is reused. It carries success false and
                    // the server message, and no user list is set.
                    event.setSuccess(false);
                    event.setMsg(response.getMessage());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Posts the PagedList itself on success and a freshly constructed PagedList on a non-900
     * failure. A subscriber to PagedList therefore gets a list object in both cases rather than an
     * error.
     */
    public static void fetchFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class).friendList(dto);
            if (response.success()) {
                EventBus.getDefault().post(response.getData());
            } else {
                if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new PagedList<UserVO>());
                }
            }
        });
    }

    /**
     * 判断是否未好友
     *
     * @param request
     */
    public static void checkNotFriend(final RequestFriendDto request) {
        // The ApiResponse itself is posted both on success and on a non-900 failure, so the
        // subscriber reads success() or the code to learn the answer.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).isNotFriend(request);
                if (response.success()) {
                    EventBus.getDefault().post(response);
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });
    }

    /**
     * 发送好友请求
     *
     * @param request
     */
    public static void requestFriend(final RequestFriendDto request) {
        // Posts exactly as checkNotFriend does. Since both post ApiResponse and EventBus matches
        // by event class, one subscriber receives both results and cannot tell them apart by type.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).requestFriend(request);
                if (response.success()) {
                    EventBus.getDefault().post(response);
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });
    }


    /**
     * 查询好友请求列表
     */
    public static void getRequestAddList(final FriendListDto dto) {
        // On success the event carries the page content and the total page count read from the
        // PagedList.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<JPushBean>> response = HttpUtils.getInstance().getService(CommonApiService.class).getRequestAddList(dto);
                // Code 900 posts a TokenEvent; other failures and null data post nothing, so a
                // waiting screen gets no reply in those cases.
                if (response.success()) {
                    PagedList<JPushBean> result = response.getData();
                    if (result != null) {
                        GetRequestAddFriendListEvent event = new GetRequestAddFriendListEvent();
                        event.setjPushBeanList(result.getContent());
                        event.setTotalPage(result.getTotalPages());
                        EventBus.getDefault().post(event);
                    }
                } else if (response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });
    }

    /**
     * 处理好友请求
     *
     * @param request
     */
    public static void processFriendRequest(final ProcessRequestFriendDto request) {
        // Apart from a TokenEvent for code 900, nothing is posted, so callers learn neither
        // success nor other failures from this method.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).processRequest(request);
                if (!response.success()) {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    }
                }
            }
        });
    }

    /**
     * 删除好友
     *
     * @param request
     */
    public static void deleteFriend(final DeleteFriendDto request) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).deleteFriend(request);
                // The event is filled before branching, so the success post and the non-900
                // failure post carry the same flag and server message.
                DeleteFriendEvent event = new DeleteFriendEvent();
                event.setSuccess(response.success());
                event.setMsg(response.getMessage());
                if (response.success()) {
                    EventBus.getDefault().post(event);
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });
    }
}
