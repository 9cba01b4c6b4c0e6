package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for change_password; nothing in the app sends it yet.
 */
public class ChangePasswordDto extends BaseDto {
}
