/*
 * Checks in the background whether the signed-in user has new comments, and when the count is
 * above zero posts a notification that opens MyCommentActivity. onStartCommand builds the signed
 * request URL and hands it to AsyncCheck, or stops at once when no one is signed in. AsyncCheck's
 * onPostExecute posts the notification if needed and stops the service in either case.
 */
package com.vellezo.beautyapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Started by the front page: asks how many new comments the signed-in user's shots have, posts a
 * notification that opens MyCommentActivity when there are any, then stops.
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (UserInfo.haslogin()) {
			String finalurl = NetRequestUtil.genUrl(
					"http://www.beautyapp.example/_u/beautyapp/android/newcommentcount/",
					new HashMap<String, String>());
			new AsyncCheck().execute(finalurl);
		} else {
			stopSelf();
		}
		// With START_NOT_STICKY, a service killed along with its process is not restarted until
		// something starts it again.
		return START_NOT_STICKY;
	}

	private class AsyncCheck extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// A missing "count" reads as 0, and any failure also returns 0, so both cases post
				// no notification.
				return new JSONObject(NetRequestUtil.fetch(params[0])).optInt("count");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer count) {
			if (count > 0) {
				Intent i = new Intent(NotificationService.this, MyCommentActivity.class);
				PendingIntent pi = PendingIntent.getActivity(NotificationService.this, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder nb = new NotificationCompat.Builder(NotificationService.this)
						.setSmallIcon(android.R.drawable.stat_notify_chat)
						.setContentTitle(getString(R.string.app_name))
						.setContentText("你的妆日记有" + count + "条新评论")
						.setContentIntent(pi).setAutoCancel(true);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is fixed at 1, so a later check replaces the earlier notification instead
				// of adding a second one.
				nm.notify(1, nb.build());
			}
			stopSelf();
		}
	}
}
