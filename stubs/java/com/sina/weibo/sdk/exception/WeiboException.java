// Stand-in for the Sina Weibo SDK: an error of a sign-in or API call; the message is the server-style error JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
