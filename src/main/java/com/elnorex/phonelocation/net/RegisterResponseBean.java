package com.elnorex.phonelocation.net;

/**
 * Result of a registration for RegisterActivity; only the head is used (result code "0" on
 * success, otherwise the server's message).
 */
public class RegisterResponseBean extends ResponseBaseBean<Object> {
}
