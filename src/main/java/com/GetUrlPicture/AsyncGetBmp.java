package com.GetUrlPicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class AsyncGetBmp {
	private GetUrlPicture gup = new GetUrlPicture();

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap);
	}

	/**
	 * A picture already at path is returned at once. Otherwise it is downloaded on a worker thread
	 * and saved to path, the callback gets it on the handler's thread, and null is returned.
	 */
	public Bitmap loadBitmap(final String path, final String url, final Handler handler,
			final ImageCallback callback) {
		// A picture already on disk is decoded on the caller's thread and no download starts.
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		new Thread() {
			public void run() {
				try {
					byte[] bytes = gup.getbytes(url, handler);
					// Saved before decoding, so a later call with the same path finds the file and
					// skips the download.
					GetUrlPicture.savebytes(bytes, path);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(bitmap);
						}
					});
				} catch (IOException e) {
					// On any IOException the callback is never called.
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
}
