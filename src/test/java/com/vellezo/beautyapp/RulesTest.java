/*
 * Checks app helpers that need no screen: LikeCache's per-shot like limit, MyJSONArray surviving
 * Java serialization, and how NetRequestUtil.genUrl builds a query. query() takes the text after
 * an expected prefix, splits it on '&' and decodes each value, failing on any part that does not
 * split into exactly two pieces at '='.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTestBase {

	@Test
	public void likeCacheAllowsFiveLikesPerShot() {
		for (int n = 0; n < 5; n++) {
			// Five likes pass and later ones fail; the count is kept per id, so shot 30 is not
			// affected by shot 3.
			assertTrue(LikeCache.canLike("3"));
		}
		assertFalse(LikeCache.canLike("3"));
		assertFalse(LikeCache.canLike("3"));
		assertTrue(LikeCache.canLike("30"));
	}

	private static Map<String, String> query(String url, String base) throws Exception {
		assertTrue(url, url.startsWith(base));
		Map<String, String> q = new HashMap<>();
		for (String kv : url.substring(base.length()).split("&")) {
			// The -1 limit keeps an empty value as a second piece, so "k=" still counts as a pair.
			String[] p = kv.split("=", -1);
			assertEquals(kv, 2, p.length);
			q.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
		}
		return q;
	}

	@Test
	public void myJsonArrayKeepsItsElementsThroughSerialization() throws Exception {
		MyJSONArray a = new MyJSONArray();
		a.put("秋冬裸妆").put(3).put(new JSONObject().put("big", "p.png"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(a);
		// The array is read back as a JSONArray and must print the same, with all three elements.
		JSONArray b = (JSONArray) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(a.toString(), b.toString());
		assertEquals(3, b.length());
	}

	@Test
	public void genUrlEncodesParamsAndAddsUserAndVersion() throws Exception {
		UserInfo.ruid = "7";
		UserInfo.session = "s1";
		HashMap<String, String> params = new HashMap<>();
		params.put("content", "秋 妆 & a=b");
		String base = API + "postcomment/";
		// Four pairs in all: content, plus the uid, session and appv that genUrl adds.
		Map<String, String> q = query(NetRequestUtil.genUrl(base, params), base + "?");
		assertEquals("秋 妆 & a=b", q.get("content"));
		assertEquals("7", q.get("uid"));
		assertEquals("s1", q.get("session"));
		assertEquals(String.valueOf(MyConst.appv), q.get("appv"));
		assertEquals(4, q.size());
		// When the base already has a query, genUrl joins with & instead of ?.
		q = query(NetRequestUtil.genUrl(base + "?page=2", params), base + "?page=2&");
		assertEquals("秋 妆 & a=b", q.get("content"));
		// Every character must be printable ASCII, so the spaces, & and = in the value and the
		// non-ASCII text all have to be encoded.
		assertTrue(NetRequestUtil.genUrl(base, params).matches("[\\x21-\\x7e]+"));
	}
}
