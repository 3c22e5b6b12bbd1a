// Stand-in for the QQ sign-in SDK (com.tencent.tauth): completes at once, no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    public static final String OPENID = "QQOPENID0001";
    public static final long EXPIRES_IN = 7776000L;

    private String openId;
    private String accessToken;
    private long expiresIn;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context ctx) {
        return new Tencent();
    }

    /**
     * The activity and scope are ignored here, while the QQ SDK starts its sign-in screen from the
     * activity and asks for the permissions named in scope.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        openId = OPENID;
        accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        expiresIn = EXPIRES_IN;
        expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
        JSONObject jo = new JSONObject();
        try {
            jo.put("openid", openId);
            jo.put("access_token", accessToken);
            jo.put("expires_in", expiresIn);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (listener != null) {
            listener.onComplete(jo);
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0
                && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to do: login() already completed.
    }

    public void logout(Context ctx) {
        openId = null;
        accessToken = null;
        expiresIn = 0L;
        expiresAt = 0L;
    }
}
