/*
 * Holds one shot of the feed parsed from JSON and can send a like for it. convertElement fills the
 * fields. postlike and postvideolike build a signed URL that carries xsid, and AsyncLike fetches
 * that URL in the background, logging either success or the stack trace.
 */
package com.vellezo.beautyapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shot of the feed. Serializable, so it travels to ViewShotActivity as the extra "shotinfo".
 */
public class OneElement implements Serializable {
	public String xsid = "";
	public String title = "";
	public String authorname = "";
	public String authoruid = "";
	public int likenum = 0;
	public String picurl = "";
	public int column = 5; // 3 - video ; 5 - pic
	public String vurl = "";
	public String gpstr = "[]"; // JSON array text of {"big": url}
	public String xstime = "";

	public static OneElement convertElement(JSONObject jo) throws JSONException {
		OneElement oe = new OneElement();
		// xsid is the only required key; without it this throws JSONException.
		oe.xsid = jo.getString("xsid");
		oe.title = jo.optString("xs_text");
		oe.authorname = jo.optString("uname");
		oe.authoruid = jo.optString("uid");
		oe.likenum = jo.optInt("xs_likenum");
		oe.picurl = jo.optString("xs_middlepic");
		// When xs_column is absent it defaults to 5, the picture kind.
		oe.column = jo.optInt("xs_column", 5);
		oe.vurl = jo.optString("xs_vurl");
		JSONArray gp = jo.optJSONArray("xs_gp");
		// The gallery is stored as text because JSONArray does not implement Serializable; without
		// an array the default "[]" stays.
		if (gp != null) {
			oe.gpstr = gp.toString();
		}
		oe.xstime = jo.optString("xs_time");
		return oe;
	}

	public void postlike() {
		post("http://www.shotsite.example/_u/beautyapp/android/likeshot/");
	}

	public void postvideolike() {
		post("http://www.shotsite.example/_u/beautyapp/android/likevideo/");
	}

	private void post(String gourl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("xsid", xsid);
		new AsyncLike().execute(NetRequestUtil.genUrl(gourl, params));
	}

	/**
	 * Static, so the task holds no reference to the OneElement. The response body is read and then
	 * discarded.
	 */
	private static class AsyncLike extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				NetRequestUtil.fetch(params[0]);
				Log.i("my", "like complete");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return null;
		}
	}
}
