package com.elnorex.phonelocation.bean.eventbus;

/**
 * The server answered code 900: the login token is unknown or expired.
 */
public class TokenEvent {
}
