package com.drabetro.mt3dNature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.MyInfo.PictureInfoList;
import com.MySAXParser.MySAXParser;
import com.drabetro.mt3dNature.ZipWay.CategoryActivity01;
import com.drabetro.mt3dNature.ZipWay.StartActivity01;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stub.WallpaperServer;

/**
 * Runs each test on a card of its own: what was under /sdcard/jjwallpapers is set aside and put
 * back after, the wallpaper server stand-in is up, and the launcher has run, as at a start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static final String CARD = "/sdcard/jjwallpapers/";
	protected static final String PART = CARD + "com.jjwallpaper.xxx/thumb";
	/**
	 * Sits beside CARD, not inside it, so deleting CARD leaves the kept folder alone.
	 */
	private static final File KEPT = new File("/sdcard/jjwallpapers.kept-by-tests");
	private boolean sdcardExisted;
	protected WallpaperServer server;

	@Before
	public void startApp() throws IOException {
		// Remembered so a /sdcard made only by the test is removed afterwards.
		sdcardExisted = new File("/sdcard").exists();
		// When CARD does not exist the rename fails, and the rename back at the end fails too.
		new File(CARD).renameTo(KEPT);
		server = WallpaperServer.start();
		// Static state outlives a test in the same JVM, so it is reset before the launcher runs.
		CategoryActivity01.pinfolist = new ArrayList<>();
		CategoryActivity01.info_list = new PictureInfoList();
		ObviDor_2.StateJudge.no_network = false;
		ObviDor_2.StateJudge.isloading = false;
		ObviDor_2.ThumbImages.bSingleAlbum = true;
		// Runs the launcher as at a start, unzipping the bundled album on the first run.
		Robolectric.buildActivity(StartActivity01.class).setup();
		// Takes the album screen's start off the queue, so tests see only the starts they cause.
		nextStarted();
		// The folders the screens write into, made after the launcher has run.
		for (String dir : new String[] {"images/sm", "images/change", "temp"}) {
			new File(CARD + dir).mkdirs();
		}
	}

	@After
	public void restoreCard() throws IOException {
		server.stop();
		// CARD is emptied first, so the kept folder can take its name back.
		delete(new File(CARD));
		KEPT.renameTo(new File(CARD));
		if (!sdcardExisted) {
			delete(new File("/sdcard"));
		}
	}

	/**
	 * Depth first, since File.delete fails on a folder that is not empty; a plain file lists null
	 * and is deleted directly.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/** Puts a server picture on the card as a saved picture, full size and thumbnail. */
	protected static void savePicture(String name) throws IOException {
		File source = new File(WallpaperServer.DATA, "wallpapers/Green_Hills/a.jpg");
		Files.copy(source.toPath(), new File(CARD + "images/" + name).toPath());
		Files.copy(source.toPath(), new File(CARD + "images/sm/" + name).toPath());
	}

	/**
	 * Writes a file that is not a picture, and makes the host's decoder answer null for it, as a
	 * device's does.
	 */
	protected static void notAPicture(File file) throws IOException {
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		// Affects later decodes; otherwise the host's decoder yields a bitmap for any bytes.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/** Fills the shared category list from the server's index, as the more buttons do. */
	protected static void loadCategories() throws Exception {
		MySAXParser parser = new MySAXParser();
		parser.parse(new FileInputStream(new File(WallpaperServer.DATA, "wallpapers/index1.xml")));
		CategoryActivity01.info_list.setList(parser.getResult());
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper before returning.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for up to ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checked once before any sleep; 400 tries of 25 ms make the ten seconds.
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 400 && !met; i++) {
			Thread.sleep(25);
			idle();
			met = condition.getAsBoolean();
		}
		assertTrue("timed out", met);
	}

	protected static Intent nextStarted() {
		idle();
		// Each call takes the next intent off the queue, so no intent is returned twice.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Intent waitForStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand the intent back out.
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	protected static String screen(Intent intent) {
		// getShortClassName drops the package only for classes inside the application's package;
		// others come back whole.
		return intent.getComponent().getShortClassName();
	}

	protected static void noNetwork() {
		// A null active network is how the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String expected) throws InterruptedException {
		waitFor(() -> expected.equals(toast()));
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Answers the dialog on screen with its positive button. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
