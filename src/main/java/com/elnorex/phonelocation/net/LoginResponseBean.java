package com.elnorex.phonelocation.net;

/**
 * Result of a login for LoginActivity; only the head is used (result code "0" on success,
 * otherwise the server's message).
 */
public class LoginResponseBean extends ResponseBaseBean<Object> {
}
