/*
 * Holds appv, a mutable static int starting at 1.
 */
package com.vellezo.beautyapp;

public class MyConst {
	public static int appv = 1;
}
