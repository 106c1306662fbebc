package com.GetUrlPicture;

/**
 * MiddlePicture keeps one; it loads nothing itself.
 */
public class AsyncLoadUrl {
}
