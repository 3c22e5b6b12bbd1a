/*
 * Receives the Weibo authorization result and, when the token is valid, asks the backend to sign
 * in with the Weibo uid. On an "ok" reply it fills UserInfo and saves it to preferences. After
 * that, whether or not sign-in worked, it calls LoginActivity.afterSinaLogin when the context is
 * that activity. Cancel and errors do nothing.
 */
package com.vellezo.beautyapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo's answer to WeiboAuth.authorize: signs in on the backend with the Weibo uid, as
 * BaseUiListener does for QQ.
 */
public class SinaWeiboAuthListener implements WeiboAuthListener {
	Context ctx;

	public SinaWeiboAuthListener(Context c) {
		ctx = c;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		// A missing or invalid token ends the flow here, so afterSinaLogin is not called.
		if (token == null || !token.isSessionValid()) {
			return;
		}
		String uname = values.getString("userName");
		WeiboParameters requestParams = new WeiboParameters();
		// Uses the Weibo uid as the name when the bundle has no userName.
		requestParams.put("uname", uname == null ? token.getUid() : uname);
		requestParams.put("thirdtype", 1);
		requestParams.put("thirduid_", token.getUid());
		requestParams.put("headpicurl", "");
		AsyncWeiboRunner.requestAsync("https://www.appserver.example/_u/beautyapp/android/weibologin/",
				requestParams, "GET", new RequestListener() {
					@Override
					public void onComplete(String response) {
						Log.i("my", response);
						try {
							JSONObject res = new JSONObject(response);
							// A non-JSON body or a missing "err" lands in the empty catch and
							// leaves UserInfo unchanged.
							if (res.getString("err").equals("ok")) {
								UserInfo.doLoginQQ(res);
								UserInfo.domemorizeme(ctx);
							}
						} catch (JSONException e) {
						}
						if (ctx instanceof LoginActivity) {
							((LoginActivity) ctx).afterSinaLogin();
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
					}
				});
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}

	@Override
	public void onCancel() {
	}
}
