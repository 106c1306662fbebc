package com.GetUrlPicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class DownLoadUrl {
	private GetUrlPicture gup = new GetUrlPicture();

	/**
	 * Saves the download to path and returns it decoded; null when the download or the save fails.
	 */
	public Bitmap downloadA(String url, String path) {
		try {
			byte[] bytes = gup.getbytes(url, null);
			// The bytes are written even when they do not decode; the method then returns the
			// decoder's null.
			GetUrlPicture.savebytes(bytes, path);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
