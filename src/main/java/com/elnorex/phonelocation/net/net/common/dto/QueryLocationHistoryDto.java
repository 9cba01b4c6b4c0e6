package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for CommonApiService.history, which returns one PagedList of LocationHistory per call;
 * chained setters fill the three fields.
 */
public class QueryLocationHistoryDto extends BaseDto {

    private String otherUserName;
    private String day;
    /**
     * Stays 0 if never set; day is a plain String, and nothing here checks its format.
     */
    private int pageIndex;

    public String getDay() {
        return day;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public QueryLocationHistoryDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
