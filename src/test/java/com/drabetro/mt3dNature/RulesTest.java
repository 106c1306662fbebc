/*
 * Checks the shared rules directly, with no screen involved. The two SAX handlers keep document
 * order and throw SAXException on broken XML. GetUrlPicture reports progress through a handler and
 * gives a file's size from its content length. Failed downloads return null and write nothing, and
 * AsyncGetBmp downloads only when its path is missing.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObviDor.ObviDor_2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.GetUrlPicture.AsyncGetBmp;
import com.GetUrlPicture.DownLoadUrl;
import com.GetUrlPicture.GetUrlPicture;
import com.MyInfo.PictureInfo;
import com.MySAXParser.MySAXParser;
import com.MySAXParser.MySAXParser1;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXException;

import stub.WallpaperServer;

/** The rules the screens rest on: the two index formats and the downloads. */
public class RulesTest extends AppHarness {
	private static final String HILLS = "http://wallpaper-server.example/wallpapers/Green_Hills/";

	private static ByteArrayInputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void indexesAreReadInOrder() throws Exception {
		MySAXParser categories = new MySAXParser();
		// B_b comes before A, so the same order in the result shows document order rather than
		// sorting.
		categories.parse(xml("<categories><category name=\"B_b\" count=\"7\" url=\"http://h/b.jpg\"/>"
				+ "<category name=\"A\" count=\"2\" url=\"http://h/a.jpg\"/></categories>"));
		List<PictureInfo> list = categories.getResult();
		assertEquals(2, list.size());
		assertEquals("B_b", list.get(0).getName());
		assertEquals("7", list.get(0).getCount());
		assertEquals("http://h/b.jpg", list.get(0).getUrl());
		assertEquals("A", list.get(1).getName());

		MySAXParser1 images = new MySAXParser1();
		images.parse(xml("<images><image name=\"z.jpg\"/><image name=\"a.jpg\"/></images>"));
		assertEquals(Arrays.asList("z.jpg", "a.jpg"), images.getlist());
	}

	@Test
	public void malformedIndexesRaiseSAXException() throws Exception {
		try {
			// The category element is never closed, so the parser fails at the mismatched end tag.
			new MySAXParser().parse(xml("<categories><category name=\"A\"></categories>"));
			fail();
		} catch (SAXException expected) {
		}
		try {
			new MySAXParser1().parse(xml("<images><image"));
			fail();
		} catch (SAXException expected) {
		}
	}

	@Test
	public void downloadsReportTheirProgressAndSize() {
		List<Double> percents = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The handler is tied to the main looper and this test runs on it, so the messages
				// queue up and run only at idle(). That is after the whole download, so each one
				// reads load_process as it finally stands.
				if (msg.arg1 == ObviDor_2.Image.SHOW_PROCESS) {
					percents.add(ObviDor_2.Image.load_process);
				}
			}
		};
		Bitmap bitmap = new GetUrlPicture().geturlbmp(HILLS + "a.jpg", handler);
		idle();
		assertEquals(640, bitmap.getWidth());
		assertFalse(percents.isEmpty());
		// Once every byte is read, for example 1000 of 1000, 1000 * 100.0 / 1000 is exactly 100.0,
		// so the tolerance can be zero.
		assertEquals(100.0, percents.get(percents.size() - 1), 0.0);
		long length = new File(WallpaperServer.DATA, "wallpapers/Green_Hills/a.jpg").length();
		// The content length the server reports must equal the file's length on disk.
		assertEquals(length, new GetUrlPicture().getfilesize(HILLS + "a.jpg"));
	}

	@Test
	public void failedDownloadsGiveNullAndSaveNothing() {
		// For a missing picture the download throws an IOException before savebytes runs, so both
		// calls return null and no file is left.
		assertNull(new GetUrlPicture().geturlbmp(HILLS + "missing.jpg", null));
		String path = CARD + "temp/missing.jpg";
		assertNull(new DownLoadUrl().downloadA(HILLS + "missing.jpg", path));
		assertFalse(new File(path).exists());
	}

	@Test
	public void asyncLoadsDownloadOnceThenReadTheSavedFile() throws Exception {
		String path = CARD + "temp/b.jpg";
		Bitmap[] loaded = new Bitmap[1];
		AsyncGetBmp async = new AsyncGetBmp();
		Handler handler = new Handler(Looper.getMainLooper());
		// The first call finds no file and returns null at once. The bitmap arrives later through
		// the handler, and the file is saved.
		assertNull(async.loadBitmap(path, HILLS + "b.jpg", handler, bitmap -> loaded[0] = bitmap));
		waitFor(() -> loaded[0] != null);
		assertTrue(new File(path).isFile());
		// The second call finds the saved file and returns it directly. The url is never fetched,
		// so the failing callback never runs.
		assertEquals(640, async.loadBitmap(path, HILLS + "missing.jpg", handler, bitmap -> fail()).getWidth());
	}
}
