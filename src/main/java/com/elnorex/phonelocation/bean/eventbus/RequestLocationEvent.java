package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.ApiResponse;

/**
 * Adds nothing to the API response it extends, so its class alone lets subscribers tell
 * location-request results apart.
 */
public class RequestLocationEvent extends ApiResponse {

}
