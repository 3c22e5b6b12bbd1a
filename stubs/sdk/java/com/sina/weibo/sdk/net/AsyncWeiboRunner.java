// Stand-in for the Weibo SDK (com.sina.weibo.sdk.net): sends the request on a background thread, answers on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {

    public static void requestAsync(final String url, final WeiboParameters params,
                                    final String httpMethod, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                WeiboException error = null;
                try {
                    body = request(url, params, httpMethod);
                } catch (Exception e) {
                    error = (e instanceof WeiboException) ? (WeiboException) e : new WeiboException(e);
                }
                final String result = body;
                final WeiboException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failure != null) {
                            listener.onWeiboException(failure);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }, "AsyncWeiboRunner").start();
    }

    // Only GET is used by the app: the parameters go into the query.
    static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
        String query = params == null ? "" : params.encodeUrl();
        // The parameters go into the query whatever httpMethod says, so a POST sends an empty body
        // here, unlike the Weibo SDK, which sends POST parameters in the request body.
        String target = query.length() == 0 ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setRequestMethod(httpMethod);
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
