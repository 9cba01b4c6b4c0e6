package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for file/download; nothing in the app sends it yet.
 */
public class DownloadFileDto extends BaseDto {
}
