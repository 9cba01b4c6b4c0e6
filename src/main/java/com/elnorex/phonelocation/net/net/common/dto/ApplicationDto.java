package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for deviceuser/newuser; only the base fields are sent.
 */
public class ApplicationDto extends BaseDto {
}
