// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): sign-in completes at once, no network.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {
    public static final String UID = "5000001";
    public static final String USER_NAME = "微博小美";
    public static final long EXPIRES_IN = 157679999L;

    /**
     * All four arguments are ignored here, while the Weibo SDK builds its sign-in request from the
     * app key, redirect URL and scope.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void authorize(WeiboAuthListener listener, int type) {
        if (listener == null) {
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("userName", USER_NAME);
        listener.onComplete(values);
    }
}
