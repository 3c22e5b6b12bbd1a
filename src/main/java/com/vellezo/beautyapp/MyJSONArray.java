package com.vellezo.beautyapp;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * JSONArray is not Serializable. This subclass only adds the marker interface.
 */
public class MyJSONArray extends JSONArray implements Serializable
{
}
