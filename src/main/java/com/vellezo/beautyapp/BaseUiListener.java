/*
 * Handles the Tencent QQ login callbacks in two stages chosen by scope. When a "qqlogin" listener
 * completes, it shows the shared progress dialog and requests the QQ user info with a new
 * "qqgetuserinfo" listener. That listener sends the nickname, avatar URL and open id to the app
 * server. When the server answers "ok", it stores the login in UserInfo and persists it. The
 * static dialog lets the second listener dismiss the dialog the first one showed.
 */
package com.vellezo.beautyapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener
{
    Context ctx;
    String scope="";
    Tencent mTencent;
    /**
     * Shared by all instances: a new one is made for each "qqlogin" listener or when none exists,
     * so the user-info listener reuses the dialog already shown.
     */
    public static ProgressDialog dialog;

    public BaseUiListener(Context c,String sp)
    {
        ctx=c;
        scope=sp;

        mTencent=UserInfo.getTencent(c);

        if(dialog==null || sp.equals("qqlogin")) {
            dialog = new ProgressDialog(ctx);
            dialog.setMessage("正在登录中...");
        }
    }

    @Override
    public void onComplete(Object object)
    {
        Log.i("my",object.toString());

        if(scope.equals("qqlogin"))
        {
            dialog.show();
            com.tencent.connect.UserInfo userinfo=new com.tencent.connect.UserInfo(ctx,mTencent.getQQToken());
            userinfo.getUserInfo(new BaseUiListener(ctx,"qqgetuserinfo"));
        }
        else if(scope.equals("qqgetuserinfo"))
        {
            JSONObject ujo=(JSONObject)object;
            try {
                String uname= ujo.getString("nickname");
                String headpic= ujo.getString("figureurl_2");

                WeiboParameters requestParams = new WeiboParameters();
                requestParams.put("uname",uname);
                requestParams.put("thirdtype",2);
                requestParams.put("thirduid_",mTencent.getOpenId());
                requestParams.put("headpicurl", headpic);
                AsyncWeiboRunner.requestAsync("https://www.appserver.example/_u/beautyapp/android/weibologin/",
                        requestParams, "GET", new RequestListener() {
                            @Override
                            public void onComplete(String response) {
                                Log.i("my","reg");
                                Log.i("my",response);

                                JSONObject res = null;
                                try {
                                    res = new JSONObject(response);
                                    // Only an "err" value of "ok" stores the login. A JSON error
                                    // is ignored, and the flow still dismisses the dialog and
                                    // notifies LoginActivity.
                                    if(res.getString("err").equals("ok")) {
                                        UserInfo.doLoginQQ(res);
                                        UserInfo.QQOpenid=mTencent.getOpenId();
                                        UserInfo.QQToken=mTencent.getAccessToken();
                                        UserInfo.QQExpire=String.valueOf(mTencent.getExpiresIn());
                                        UserInfo.domemorizeme(ctx);
                                    }
                                } catch (JSONException e1) {
                                }

                                Handler h=new Handler();
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });

                                // afterSinaLogin is called on success and failure alike whenever
                                // the context is a LoginActivity.
                                if(ctx instanceof LoginActivity)
                                {
                                    ((LoginActivity)ctx).afterSinaLogin();
                                }
                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                dialog.dismiss();
                            }
                        });
            } catch (JSONException e) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Any QQ error dismisses the dialog; onCancel leaves it as it is.
        dialog.dismiss();
    }

    @Override
    public void onCancel() {

    }
};
