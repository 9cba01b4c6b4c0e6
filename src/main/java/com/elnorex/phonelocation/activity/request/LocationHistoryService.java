/*
 * Fetches one page of location history for the given query on the network executor. On success it
 * posts only the page's content list. A failure with code 900 posts a TokenEvent. Any other
 * failure posts a new empty ArrayList, so a list subscriber gets a list in both cases and sees an
 * empty history.
 */
package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class LocationHistoryService {
    public static void queryLocationHistory(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<LocationHistory>> response = HttpUtils.getInstance().getService(CommonApiService.class).history(dto);
                if (response.success()) {
                    PagedList<LocationHistory> data = response.getData();
                    // Only getContent() is posted; the page count and other paging data of the
                    // response are dropped.
                    EventBus.getDefault().post(data.getContent());
                } else {
                    if (response.getCode() == 900) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(new ArrayList<LocationHistory>());
                    }
                }
            }
        });
    }

}
