/*
 * Builds an author profile from a JSON object and keeps the field defaults wherever a key is
 * absent.
 */
package com.vellezo.beautyapp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneAuthor {
	public String ucolor = "#60148A";
	public int likenum = 0;
	public int shotnum = 0;
	public String udesc = "";
	public String rheadpic = "";
	public ArrayList<OneBadge> arr_badge = new ArrayList<OneBadge>();

	/**
	 * uid and uname are not read. ucolor keeps its default when absent, while the numbers fall
	 * back to 0 and the strings to "". Badges are parsed in order, and a missing "badges" array
	 * leaves arr_badge empty.
	 */
	public static OneAuthor fillData(String uid, String uname, JSONObject uinfo) throws JSONException {
		OneAuthor oa = new OneAuthor();
		oa.ucolor = uinfo.optString("ucolor", oa.ucolor);
		oa.likenum = uinfo.optInt("likenum");
		oa.shotnum = uinfo.optInt("shotnum");
		oa.udesc = uinfo.optString("udesc");
		oa.rheadpic = uinfo.optString("headpic");
		JSONArray badges = uinfo.optJSONArray("badges");
		for (int c = 0; badges != null && c < badges.length(); c++) {
			oa.arr_badge.add(OneBadge.fillData(badges.getJSONObject(c)));
		}
		return oa;
	}
}
