package com.elnorex.phonelocation.activity.request;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.c_2;

public class LocationHistoryService {
    public static void queryLocationHistory(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<LocationHistory>> response = HttpUtils.getInstance().getService(CommonApiService.class).history(dto);
                if (response.success()) {
                    PagedList<LocationHistory> data = response.getData();
                    // On success the list content is posted, but on failure an empty PagedList is
                    // posted, so subscribers receive different types for the two outcomes.
                    c_2.c().i(data.getContent());
                } else {
                    if (response.getCode() == 900) {
                        c_2.c().i(new TokenEvent());
                    } else {
                        c_2.c().i(new PagedList<LocationHistory>());
                    }
                }
            }
        });
    }

}
