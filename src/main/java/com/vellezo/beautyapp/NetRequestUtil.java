package com.vellezo.beautyapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetRequestUtil {
	/**
	 * The url with the params URL-encoded as its query, plus the signed-in user's uid and session
	 * and the app version, so the backend knows who asks.
	 */
	public static String genUrl(String url, HashMap<String, String> params) {
		LinkedHashMap<String, String> all = new LinkedHashMap<String, String>(params);
		all.put("uid", UserInfo.ruid);
		all.put("session", UserInfo.session);
		all.put("appv", String.valueOf(MyConst.appv));
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : all.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** Reads the whole answer of a GET. */
	public static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder jsonret = new StringBuilder();
			String inputLine;
			while ((inputLine = buffer.readLine()) != null) {
				jsonret.append(inputLine);
			}
			return jsonret.toString();
		} finally {
			conn.disconnect();
		}
	}
}
