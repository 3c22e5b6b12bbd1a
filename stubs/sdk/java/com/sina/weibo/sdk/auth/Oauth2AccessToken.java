// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): access token read from the sign-in result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = orEmpty(bundle.getString("uid"));
        t.token = orEmpty(bundle.getString("access_token"));
        String expires = bundle.getString("expires_in");
        if (expires != null && expires.length() > 0) {
            try {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(expires.trim()) * 1000L;
            } catch (NumberFormatException e) {
                t.expiresTime = 0L;
            }
        }
        return t;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public boolean isSessionValid() {
        return token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
