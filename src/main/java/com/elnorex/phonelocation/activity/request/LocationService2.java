/*
 * Uploads device locations, reads the last known location and handles location requests between
 * friends. Each method queues one call on the network executor and returns before the server
 * answers. addLocation and updateLocationTime post nothing on success. getLastLocation posts a
 * LocationHistory, and askForFriendLocation posts a RequestLocationEvent.
 * replyAskForFriendLocation posts nothing except a TokenEvent.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Results are sent as events through EventBus; code 900 is treated as a token failure in every method.
 */
public class LocationService2 {


    public static void addLocation(final AddLocationDto addLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).addLocation(addLocationDto);
                // Success and non-900 failure post no event.
                if (!response.success() && response.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });
    }

    public static void updateLocationTime(final LastLocationDto lastLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // The result is ignored, and no TokenEvent is posted on code 900 here.
                HttpUtils.getInstance().getService(CommonApiService.class).updateLocationTime(lastLocationDto);
            }
        });
    }


    /**
     * The data object from a successful response is posted as it is. A non-900 failure posts a new
     * LocationHistory, so a LocationHistory subscriber receives one object either way.
     */
    public static void getLastLocation(final LastLocationDto lastLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<LocationHistory> response = HttpUtils.getInstance().getService(CommonApiService.class).lastLocation(lastLocationDto);
                if (response.success()) {
                    LocationHistory result = response.getData();
                    EventBus.getDefault().post(result);
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(new LocationHistory());
                    }
                }
            }
        });
    }

    /**
     * This method does not branch on success(). Any response code other than 900 is passed on with
     * its message in a RequestLocationEvent, and the subscriber decides from the raw code.
     */
    public static void askForFriendLocation(String account, int number) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).askForFriendLocation(new AskForFriendLocationDto(account, number));

            // The event is built before the code check and is discarded when the code is 900.
            RequestLocationEvent event = new RequestLocationEvent();
            event.setCode(response.getCode());
            event.setMessage(response.getMessage());
            if (response.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Sends the account, number and status flag; the only outcome reported is a TokenEvent for
     * code 900.
     */
    public static void replyAskForFriendLocation(String account, int number, boolean status) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).replyAskForFriendLocation(new ReplyAskForFriendLocationDto(account, number, status));
            if (response.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            }
        });
    }
}
