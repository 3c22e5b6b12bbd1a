package com.vellezo.beautyapp.util;

/**
 * Only declared as a field type in TakeShot; nothing creates one.
 */
public class ImageFetcher {
}
