/*
 * Lets canLike return true at most five times per id, counting in a shared 1000-entry LRU cache,
 * so an evicted id starts over.
 */
package com.vellezo.beautyapp;

import android.support.v4.util.LruCache;

public class LikeCache {
	public static LruCache likec=new LruCache(1000);

	public static boolean canLike(String xsid){
		String ori=(String) likec.get(xsid);
		if(ori==null){
			likec.put(xsid, "1");
			return true;
		}else{
			int orinum=Integer.parseInt(ori);
			if(orinum<5){
				orinum=orinum+1;
				likec.put(xsid, String.valueOf(orinum));
				return true;
			}else{
				return false;
			}
		}
	}
}
