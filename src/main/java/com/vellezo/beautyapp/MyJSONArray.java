package com.vellezo.beautyapp;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray is not Serializable. This subclass adds the marker interface and writes its
 * elements as JSON text, since the superclass state is not serialized.
 */
public class MyJSONArray extends JSONArray implements Serializable
{
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			JSONArray a = new JSONArray((String) in.readObject());
			for (int i = 0; i < a.length(); i++) {
				put(a.get(i));
			}
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
