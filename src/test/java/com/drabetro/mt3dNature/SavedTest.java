/*
 * Robolectric tests for the single-picture viewer and the two saved-picture screens, the thumbnail
 * grid and the browser. Each test builds one activity with the extras it reads, drives it with
 * clicks, dialog confirmations and touch events, and then checks the files under CARD's images
 * folder, the toast shown and the next intent started. A picture can exist twice: as the full
 * picture at images/<name> and as its saved copy under images/sm/, and the tests check each one.
 * The helper online() gives a viewer on a downloaded image. The helper browseTwo() gives a browser
 * over two saved pictures and leaves it in the browser field.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.MyGallery.MyGallery;
import com.WelmeTo.BrowseGallery;
import com.WelmeTo.SeeActivity;
import com.WelmeTo.ThumbActivity;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** One picture's view, and the saved pictures' screens. */
public class SavedTest extends AppHarness {
	/**
	 * The folder and file segments match the foldername and image_name extras that online()
	 * passes. The download is expected under images/ as foldername-image_name, here
	 * Green_Hills-a.jpg.
	 */
	private static final String URL = "http://wallpaper-server.example/wallpapers/Green_Hills/a.jpg";

	/**
	 * Builds the viewer in remote mode and blocks until its ImageView holds a drawable, so callers
	 * start only after the image has loaded.
	 */
	private static SeeActivity online() throws InterruptedException {
		SeeActivity activity = Robolectric.buildActivity(SeeActivity.class, new Intent().putExtra("image_url", URL)
				.putExtra("image_name", "a.jpg").putExtra("foldername", "Green_Hills")).setup().get();
		ImageView image = activity.findViewById(R.id.large_image);
		waitFor(() -> image.getDrawable() != null);
		return activity;
	}

	/**
	 * Set by browseTwo(); tests copy it into a local after the call.
	 */
	private BrowseGallery browser;

	/** Opens the browser on two saved pictures; returns the name of the one it shows first. */
	private String browseTwo() throws Exception {
		savePicture("p1.jpg");
		savePicture("p2.jpg");
		browser = Robolectric.buildActivity(BrowseGallery.class).setup().get();
		idle();
		// The name at index 1 of the saved folder's listing is the one the tests treat as first
		// shown; a double tap in browseOpensTheOriginalOnDoubleTapOrSaysThereIsNone checks it
		// against the viewer intent's image_name.
		return new File(CARD + "images/sm/").listFiles()[1].getName();
	}

	/**
	 * Builds a two-pointer event. Pointer 0 stays at the default (0, 0) and pointer 1, id 1, sits
	 * at (x1, y1), so x1 and y1 alone set the span and angle between them. Down and event time are
	 * both now, x and y precision are 1, and the meta, button, device, edge, source and flag
	 * values are 0.
	 */
	private static MotionEvent twoFingers(int action, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[1].x = x1;
		coords[1].y = y1;
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The first change click finds nothing saved. With images/sm removed, the first save has to
	 * create the folder. A second save of the same picture reports is_saved instead of saving it
	 * again, and once a copy exists the change button opens the thumbnails.
	 */
	@Test
	public void seeDownloadsTheImageSavesItOnceAndChangesToTheSavedOnes() throws Exception {
		SeeActivity activity = online();
		// The download itself lands in images/, not images/sm, which is why the first change still
		// finds nothing saved.
		assertTrue(new File(CARD + "images/Green_Hills-a.jpg").isFile());
		click(activity, R.id.large_change);
		assertEquals(string(R.string.txt_no_saved), toast());
		new File(CARD + "images/sm").delete();
		click(activity, R.id.large_save);
		confirm();
		assertEquals(string(R.string.txt_saveImg), toast());
		assertTrue(new File(CARD + "images/sm/Green_Hills-a.jpg").isFile());
		click(activity, R.id.large_save);
		confirm();
		assertEquals(string(R.string.is_saved), toast());
		click(activity, R.id.large_change);
		assertEquals(ThumbActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * With iflocal set, the viewer reads images/<image_name> from the card instead of a URL; the
	 * saved picture is expected to be 640 wide, and the view is sized to that width. The success
	 * toast ends with the wallpaper's width * height, 640 * 470.
	 */
	@Test
	public void seeShowsALocalPictureAndSetsTheWallpaper() throws Exception {
		savePicture("Green_Hills-a.jpg");
		SeeActivity activity = Robolectric.buildActivity(SeeActivity.class, new Intent().putExtra("iflocal", true)
				.putExtra("image_name", "Green_Hills-a.jpg")).setup().get();
		ImageView image = activity.findViewById(R.id.large_image);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(640, image.getLayoutParams().width);
		click(activity, R.id.large_set);
		confirm();
		waitForToast(string(R.string.txt_set_success) + "\n640 * 470");
	}

	/**
	 * gone.jpg was never written, so loading fails: the view gets no drawable, the progress bar is
	 * hidden, and both set and save report failure.
	 */
	@Test
	public void seeOpensAnUnreadableLocalPictureEmptyAndSaysItCantUseIt() throws Exception {
		SeeActivity activity = Robolectric.buildActivity(SeeActivity.class, new Intent().putExtra("iflocal", true)
				.putExtra("image_name", "gone.jpg")).setup().get();
		assertNull(((ImageView) activity.findViewById(R.id.large_image)).getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.lg_img_progressbar).getVisibility());
		click(activity, R.id.large_set);
		confirm();
		waitForToast(string(R.string.setwall_fail));
		click(activity, R.id.large_save);
		confirm();
		assertEquals(string(R.string.save_fail), toast());
	}

	@Test
	public void seePinchZoomsOrRotatesAsTheRadioSays() throws Exception {
		SeeActivity activity = online();
		ImageView image = activity.findViewById(R.id.large_image);
		float[] values = new float[9];
		// Pointer 1 moves from 100 to 150 px from pointer 0, a span ratio of 150 / 100 = 1.5, so
		// the matrix scale entry values[0] becomes 1.5 with no rotation term in values[1].
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 0));
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 150, 0));
		image.getImageMatrix().getValues(values);
		assertEquals(1.5, values[0], 0.01);
		assertEquals(0, values[1], 0.01);

		// radioButton2 switches pinches to rotation. Pointer 1 going from (100, 0) to (100, 100)
		// turns the finger line by 45°, so the 1.5 scale kept from before shows as |values[1]| =
		// 1.5 · sin 45° ≈ 1.06. The span growing to about 141 does not rescale.
		activity.findViewById(R.id.radioButton2).performClick();
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 0));
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 100));
		image.getImageMatrix().getValues(values);
		assertEquals(Math.sin(Math.PI / 4) * 1.5, Math.abs(values[1]), 0.01);

		// A new gesture turning by -45° cancels the earlier rotation, leaving values[0] = 1.5 and
		// values[1] = 0 again; the scale is still the one from the first pinch.
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 0));
		image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, -100));
		image.getImageMatrix().getValues(values);
		assertEquals(1.5, values[0], 0.01);
		assertEquals(0, values[1], 0.01);
	}

	/**
	 * torn.jpg holds no picture and is left out, so the grid counts 2. Clicking position 1 starts
	 * the browser with position 1 in its extras.
	 */
	@Test
	public void thumbsShowTheSavedPicturesAndOpenTheBrowser() throws Exception {
		savePicture("p1.jpg");
		savePicture("p2.jpg");
		notAPicture(new File(CARD + "images/sm/torn.jpg"));
		ThumbActivity activity = Robolectric.buildActivity(ThumbActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		// This empty task is queued on AsyncTask.SERIAL_EXECUTOR behind any work the activity put
		// there, and waiting up to 10 s for it lets that work finish before the grid is counted.
		FutureTask<Void> loaded = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded);
		loaded.get(10, TimeUnit.SECONDS);
		idle();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = nextStarted();
		assertEquals(BrowseGallery.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
	}

	/**
	 * With nothing saved, the thumbnails screen starts the category list and finishes. It also
	 * finishes when images/sm is an ordinary file rather than a folder.
	 */
	@Test
	public void thumbsWithNoneSavedGoToTheCategoryList() throws Exception {
		ThumbActivity activity = Robolectric.buildActivity(ThumbActivity.class).setup().get();
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(nextStarted()));
		assertTrue(activity.isFinishing());

		File folder = new File(CARD + "images/sm");
		// Replaces the images/sm folder with an empty plain file of the same name.
		folder.delete();
		folder.createNewFile();
		assertTrue(Robolectric.buildActivity(ThumbActivity.class).setup().get().isFinishing());
	}

	/**
	 * A saved file with no picture data makes setting the wallpaper fail with setwall_fail.
	 */
	@Test
	public void browseSaysWhenASavedFileIsNotAPicture() throws Exception {
		notAPicture(new File(CARD + "images/sm/torn.jpg"));
		BrowseGallery activity = Robolectric.buildActivity(BrowseGallery.class).setup().get();
		idle();
		click(activity, R.id.set_btn);
		confirm();
		waitForToast(string(R.string.setwall_fail));
	}

	@Test
	public void browseWithNoneSavedTurnsOffTheButtonsThatNeedAPicture() {
		BrowseGallery activity = Robolectric.buildActivity(BrowseGallery.class).setup().get();
		assertEquals(string(R.string.no_resource), toast());
		assertFalse(activity.findViewById(R.id.original_brower).isClickable());
		assertFalse(activity.findViewById(R.id.set_btn).isClickable());
	}

	/**
	 * The first tap on a cell starts nothing; a second tap on it opens the viewer on that picture
	 * in local mode. After images/<shown> is removed, the original button reports no_largeimg,
	 * even though its images/sm copy remains.
	 */
	@Test
	public void browseOpensTheOriginalOnDoubleTapOrSaysThereIsNone() throws Exception {
		String shown = browseTwo();
		BrowseGallery activity = browser;
		MyGallery gallery = activity.findViewById(R.id.gallery);
		View cell = gallery.getAdapter().getView(0, null, gallery);
		gallery.performItemClick(cell, 0, 0);
		assertEquals(null, nextStarted());
		gallery.performItemClick(cell, 0, 0);
		Intent intent = nextStarted();
		assertEquals(SeeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(shown, intent.getStringExtra("image_name"));
		assertTrue(intent.getBooleanExtra("iflocal", false));

		new File(CARD + "images/" + shown).delete();
		click(activity, R.id.original_brower);
		assertEquals(string(R.string.no_largeimg), toast());
	}

	/**
	 * The delete button removes both the sm copy and the full picture and leaves one item.
	 * Removing the last item leaves images/sm empty and puts the screen in its no-picture state: a
	 * no_resource toast, set and delete unclickable, and next hidden.
	 */
	@Test
	public void browseDeletesUntilNoneAreLeft() throws Exception {
		String shown = browseTwo();
		BrowseGallery activity = browser;
		MyGallery gallery = activity.findViewById(R.id.gallery);
		click(activity, R.id.delete_btn);
		confirm();
		assertFalse(new File(CARD + "images/sm/" + shown).exists());
		assertFalse(new File(CARD + "images/" + shown).exists());
		assertEquals(1, gallery.getAdapter().getCount());

		// Calls the gallery's long-click listener directly with a null view, so the listener has
		// to act on the position alone.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
		confirm();
		assertEquals(0, new File(CARD + "images/sm/").list().length);
		assertEquals(string(R.string.no_resource), toast());
		assertFalse(activity.findViewById(R.id.set_btn).isClickable());
		assertFalse(activity.findViewById(R.id.delete_btn).isClickable());
		assertEquals(View.GONE, activity.findViewById(R.id.brower_next).getVisibility());
	}

	/**
	 * On the first picture, previous reports the start. Of two pictures, the first next reaches
	 * the second and the next reports the end. Setting the wallpaper is expected to give 640 *
	 * 470, and more opens the category list and finishes this screen.
	 */
	@Test
	public void browseStepsToItsEndsSetsTheWallpaperAndGoesForMore() throws Exception {
		browseTwo();
		BrowseGallery activity = browser;
		click(activity, R.id.brower_previous);
		assertEquals(string(R.string.txt_firstimage_reached), toast());
		click(activity, R.id.brower_next);
		click(activity, R.id.brower_next);
		assertEquals(string(R.string.txt_lastimage_reached), toast());
		click(activity, R.id.set_btn);
		confirm();
		waitForToast(string(R.string.txt_set_success) + "\n640 * 470");
		click(activity, R.id.more_btn);
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(nextStarted()));
		assertTrue(activity.isFinishing());
	}
}
