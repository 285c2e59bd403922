// Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.net.c, RequestListener): the callback of an API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void onComplete(String result);

    void onWeiboException(WeiboException exception);
}
