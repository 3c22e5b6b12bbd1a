package com.vellezo.beautyapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
