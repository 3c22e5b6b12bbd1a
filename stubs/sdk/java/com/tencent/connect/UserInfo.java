// Stand-in for the QQ sign-in SDK (com.tencent.connect): returns a fixed profile at once, no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context ctx, QQToken token) {
        this.token = token;
    }

    /**
     * Unlike the real SDK's server request, this calls the listener before returning, whatever the
     * openid.
     */
    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || token.getOpenId() == null || token.getOpenId().length() == 0) {
            listener.onError(new UiError(-1, "not logged in", "no openid in token"));
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("nickname", "QQ小美");
            jo.put("figureurl_2", "http://www.qq.example/pic/qqhead.png");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(jo);
    }
}
