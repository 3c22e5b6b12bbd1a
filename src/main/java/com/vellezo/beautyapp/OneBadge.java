/*
 * Reads one badge from JSON. Every absent field becomes "", except gotten, which becomes "no".
 */
package com.vellezo.beautyapp;

import org.json.JSONObject;

public class OneBadge {
	public String name = "";
	public String desc = "";
	public String pic = "";
	public String picbig = "";
	public String gotten = "no"; // "yes" when the author has it

	/**
	 * Uses only opt getters, so it does not throw on missing keys.
	 */
	public static OneBadge fillData(JSONObject jo) {
		OneBadge ob = new OneBadge();
		ob.name = jo.optString("name");
		ob.desc = jo.optString("desc");
		ob.pic = jo.optString("pic");
		ob.picbig = jo.optString("picbig");
		ob.gotten = jo.optString("gotten", "no");
		return ob;
	}
}
