/*
 * Turns a comment's JSON into a OneComment, including the comment it answers.
 */
package com.vellezo.beautyapp;

import org.json.JSONException;
import org.json.JSONObject;

public class OneComment {
	public String commentid = "";
	public String comment_xsid = "";
	public String content = "";
	public String authorname = "";
	public String authoruid = "";
	public String authorheadpic = "";
	public String commenttime = "";
	public OneComment replyto; // the comment this one answers, or null

	/**
	 * Only "id" is required; without it getString throws JSONException. The other fields default
	 * to "". A nested "replyto" object goes through this same method, so a chain of replies
	 * becomes a chain of linked OneComment objects.
	 */
	public static OneComment convertComment(JSONObject jo) throws JSONException {
		OneComment oc = new OneComment();
		oc.commentid = jo.getString("id");
		oc.comment_xsid = jo.optString("xsid");
		oc.content = jo.optString("content");
		oc.authorname = jo.optString("uname");
		oc.authoruid = jo.optString("uid");
		oc.authorheadpic = jo.optString("headpic");
		oc.commenttime = jo.optString("time");
		JSONObject r = jo.optJSONObject("replyto");
		if (r != null) {
			oc.replyto = convertComment(r);
		}
		return oc;
	}
}
