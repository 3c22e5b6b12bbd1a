/*
 * Keeps the signed-in user in static fields shared across the process and copies them to and from
 * private SharedPreferences. doLoginQQ fills the fields from the backend's answer, domemorizeme
 * saves them and dogetme restores them. clearmemory wipes the preferences, reloads the now-empty
 * values and logs out of the Tencent instance.
 */
package com.vellezo.beautyapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. All fields are "" while signed out.
 */
public class UserInfo {
	public static String ruid = "";
	public static String runame = "";
	public static String rheadpic = "";
	public static String session = "";
	public static String QQOpenid = "";
	public static String QQToken = "";
	public static String QQExpire = "";

	private static Tencent mTencent;
	private static final String PREFS = "userinfo";

	/**
	 * Created once, with the application context, and reused by every later call.
	 */
	public static Tencent getTencent(Context c) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", c.getApplicationContext());
		}
		return mTencent;
	}

	public static boolean haslogin() {
		// Both uid and session must be non-empty; a uid without a session counts as signed out.
		return ruid.length() > 0 && session.length() > 0;
	}

	/** Takes the backend's answer to weibologin. */
	public static void doLoginQQ(JSONObject jo) throws JSONException {
		// headpic is optional; uid, uname and session are required, and getString throws
		// JSONException without them.
		ruid = jo.getString("uid");
		runame = jo.getString("uname");
		rheadpic = jo.optString("headpic");
		session = jo.getString("session");
	}

	public static void domemorizeme(Context c) {
		// commit writes synchronously, so the values are stored by the time this returns.
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("ruid", ruid).putString("runame", runame)
				.putString("rheadpic", rheadpic).putString("session", session)
				.putString("QQOpenid", QQOpenid).putString("QQToken", QQToken)
				.putString("QQExpire", QQExpire).commit();
	}

	public static void dogetme(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ruid = sp.getString("ruid", "");
		runame = sp.getString("runame", "");
		rheadpic = sp.getString("rheadpic", "");
		session = sp.getString("session", "");
		QQOpenid = sp.getString("QQOpenid", "");
		QQToken = sp.getString("QQToken", "");
		QQExpire = sp.getString("QQExpire", "");
	}

	public static void clearmemory(Context c) {
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		// Reloading from the cleared file resets every field to "".
		dogetme(c);
		getTencent(c).logout(c);
	}
}
