package com.GetUrlPicture;

import ObviDor.ObviDor_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures over HTTP, in chunks of ObviDor_2.Image.ByteSize bytes.
 */
public class GetUrlPicture {
	/**
	 * Buffer size for each read in getbytes; a read may return fewer bytes.
	 */
	private int size = ObviDor_2.Image.ByteSize;

	/**
	 * Saves the picture under the temp folder with the url's file name, where the category list
	 * looks for it.
	 */
	public void saveurlbmp(String url) throws IOException {
		savebytes(getbytes(url, null), ObviDor_2.Temp_Dir + url.substring(url.lastIndexOf("/") + 1));
	}

	/**
	 * Returns the decoded picture, or null when the download fails. The handler, if any, is told
	 * the progress in ObviDor_2.Image.load_process.
	 */
	public Bitmap geturlbmp(String url, Handler handler) {
		try {
			byte[] bytes = getbytes(url, handler);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the Content-Length header without reading the body: -1 when the server sends none, 0
	 * when an IOException is raised.
	 */
	public int getfilesize(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			conn.disconnect();
			return length;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * After each chunk, load_process is the percent of the content length read so far, and the
	 * handler gets a message with arg1 = SHOW_PROCESS.
	 */
	byte[] getbytes(String url, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(6000);
		// -1 when the length is unknown; no progress message is then sent.
		int total = conn.getContentLength();
		InputStream input = conn.getInputStream();
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		byte[] b = new byte[size];
		int len;
		while ((len = input.read(b, 0, size)) != -1) {
			boutput.write(b, 0, len);
			if (handler != null && total > 0) {
				// The message carries only arg1, so the handler reads this shared field when it
				// handles the message and may see a later value. Example: 30,000 of 120,000 bytes
				// gives 25.0.
				ObviDor_2.Image.load_process = boutput.size() * 100.0 / total;
				Message msg = handler.obtainMessage();
				msg.arg1 = ObviDor_2.Image.SHOW_PROCESS;
				handler.sendMessage(msg);
			}
		}
		input.close();
		conn.disconnect();
		return boutput.toByteArray();
	}

	/**
	 * Creates the file or truncates an existing one.
	 */
	static void savebytes(byte[] bytes, String path) throws IOException {
		FileOutputStream output = new FileOutputStream(path);
		output.write(bytes);
		output.close();
	}
}
