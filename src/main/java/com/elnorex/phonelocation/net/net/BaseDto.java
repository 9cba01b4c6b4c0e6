package com.elnorex.phonelocation.net.net;

/**
 * Base of every request body. It has no fields of its own; the login token travels in the
 * "token" header, not in the body.
 */
public class BaseDto {
}
