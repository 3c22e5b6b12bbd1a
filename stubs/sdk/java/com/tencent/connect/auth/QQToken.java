// Stand-in for the QQ sign-in SDK (com.tencent.connect.auth): holds the signed-in openid.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
