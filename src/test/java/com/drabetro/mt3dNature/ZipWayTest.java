/*
 * Robolectric tests for the bundled album's screens under PART: the category screen, the album
 * gallery and the single-image viewer. category() and gallery() build the first two with the part
 * and dirpath extras they read. setsWallpaper() drives any of the screens through the set button
 * and its confirmation dialog, then reads the system wallpaper back from the WallpaperManager
 * shadow. Tests check the intents started, the toasts shown, and the static state on
 * CategoryActivity01 and ObviDor_2 that the screens share.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.MyGallery.MyGallery;
import com.drabetro.mt3dNature.ZipWay.BrowseGallery01;
import com.drabetro.mt3dNature.ZipWay.CategoryActivity01;
import com.drabetro.mt3dNature.ZipWay.SeeActivity01;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bundled album's screens. */
public class ZipWayTest extends AppHarness {
	/**
	 * The only album folder; the single-album tests expect the category screen to open exactly
	 * this path.
	 */
	private static final String ALBUM = PART + "/Meadow";

	private static CategoryActivity01 category() {
		return Robolectric.buildActivity(CategoryActivity01.class, new Intent().putExtra("part", PART)).setup().get();
	}

	private static BrowseGallery01 gallery() {
		BrowseGallery01 activity = Robolectric.buildActivity(BrowseGallery01.class,
				new Intent().putExtra("dirpath", ALBUM)).setup().get();
		idle();
		return activity;
	}

	/** Sets the wallpaper through the screen's button and dialog, and checks its size. */
	private static void setsWallpaper(Activity activity, int button) throws Exception {
		click(activity, button);
		confirm();
		waitForToast(string(R.string.txt_set_success) + "\n640 * 470");
		// The system-flag bitmap the shadow holds must be 640 wide, the same width the toast
		// reports.
		assertEquals(640, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	/**
	 * With a single album, the category screen skips its grid and starts the gallery on that album
	 * at once.
	 */
	@Test
	public void singleAlbumOpensTheFirstAlbumAtOnce() {
		category();
		Intent intent = nextStarted();
		assertEquals(BrowseGallery01.class.getName(), intent.getComponent().getClassName());
		assertEquals(ALBUM, intent.getStringExtra("dirpath"));
	}

	@Test
	public void gridShowsTheCoversAndATapOpensThatAlbum() {
		// Clearing the static single-album flag keeps the grid, with its one album, on screen, so
		// nothing starts until a tap.
		ObviDor_2.ThumbImages.bSingleAlbum = false;
		GridView grid = category().findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(null, nextStarted());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(ALBUM, nextStarted().getStringExtra("dirpath"));
	}

	@Test
	public void saveOpensTheSavedPicturesOrSaysThereAreNone() throws Exception {
		CategoryActivity01 activity = category();
		// Takes the gallery intent that the single-album start queued, so the next check sees only
		// what the button starts.
		nextStarted();
		click(activity, R.id.save_btn);
		assertEquals(string(R.string.txt_no_saved), toast());
		savePicture("x.jpg");
		click(activity, R.id.save_btn);
		assertEquals("com.WelmeTo.ThumbActivity", screen(nextStarted()));
	}

	/**
	 * More fetches the categories over the network: the first is Green_Hills and six are listed.
	 * Offline, the button toasts no_network and sets the static no_network flag.
	 */
	@Test
	public void moreFetchesTheCategoriesOrSaysThereIsNoNetwork() throws Exception {
		CategoryActivity01 activity = category();
		nextStarted();
		click(activity, R.id.more_btn);
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(waitForStarted()));
		assertEquals("Green_Hills", CategoryActivity01.info_list.getList().get(0).getName());
		assertEquals(6, CategoryActivity01.info_list.list.size());

		// The static lists kept from the first fetch are emptied before the offline click.
		CategoryActivity01.pinfolist.clear();
		CategoryActivity01.info_list.list.clear();
		noNetwork();
		click(activity, R.id.more_btn);
		waitForToast(string(R.string.no_network));
		assertTrue(ObviDor_2.StateJudge.no_network);
	}

	@Test
	public void backAsksBeforeQuitting() {
		CategoryActivity01 activity = category();
		// Back returns true, meaning the key is handled, and raises a dialog whose message is
		// txt_cquit_body instead of quitting.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(string(R.string.txt_cquit_body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * With three pictures, previous from position 0 reports the start, and two nexts reach
	 * position 2 and report the end. Tapping the shown cell opens the viewer, and the description
	 * of the cell's bitmap shadow is expected to contain the filepath extra.
	 */
	@Test
	public void galleryStepsToItsEndsAndOpensTheImageItShows() {
		BrowseGallery01 activity = gallery();
		MyGallery gallery = activity.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		click(activity, R.id.mybrower_previous);
		assertEquals(string(R.string.txt_firstimage_reached), toast());
		click(activity, R.id.mybrower_next);
		click(activity, R.id.mybrower_next);
		assertEquals(2, gallery.getSelectedItemPosition());
		assertEquals(string(R.string.txt_lastimage_reached), toast());

		View shown = gallery.getAdapter().getView(2, null, gallery);
		gallery.performItemClick(shown, 2, 2);
		Intent intent = nextStarted();
		assertEquals(SeeActivity01.class.getName(), intent.getComponent().getClassName());
		String described = shadowOf(((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap()).getDescription();
		assertTrue(described, described.contains(intent.getStringExtra("filepath")));
	}

	/**
	 * After the wallpaper is set, save with nothing saved toasts txt_no_saved, and more opens the
	 * category list.
	 */
	@Test
	public void gallerySetsTheWallpaperAndHandsOnSaveAndMore() throws Exception {
		BrowseGallery01 activity = gallery();
		setsWallpaper(activity, R.id.set_btn);
		click(activity, R.id.save_btn);
		assertEquals(string(R.string.txt_no_saved), toast());
		click(activity, R.id.more_btn);
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(waitForStarted()));
	}

	@Test
	public void gallerySaysWhenAFileIsNotAPicture() throws Exception {
		File notes = new File(ALBUM, "notes.jpg");
		notAPicture(notes);
		BrowseGallery01 activity = gallery();
		// The gallery is expected to show the listing in reverse, so listing index i is position
		// length - 1 - i. For example, with four files and notes.jpg at index 1, that is position
		// 2.
		File[] files = new File(ALBUM).listFiles();
		((MyGallery) activity.findViewById(R.id.gallery)).setSelection(files.length - 1 - Arrays.asList(files).indexOf(notes));
		idle();
		click(activity, R.id.set_btn);
		confirm();
		waitForToast(string(R.string.setwall_fail));
	}

	@Test
	public void seeOpensEmptyWhenItsFileIsGone() {
		SeeActivity01 activity = Robolectric.buildActivity(SeeActivity01.class,
				new Intent().putExtra("filepath", ALBUM + "/gone.jpg")).setup().get();
		// A missing filepath leaves the viewer with no drawable.
		assertNull(((ImageView) activity.findViewById(R.id.see_image)).getDrawable());
	}

	@Test
	public void seeShowsTheImageScrollsWithADragAndSetsTheWallpaper() throws Exception {
		// meadow1.jpg is expected to decode 240 wide.
		SeeActivity01 activity = Robolectric.buildActivity(SeeActivity01.class,
				new Intent().putExtra("filepath", ALBUM + "/meadow1.jpg")).setup().get();
		ImageView image = activity.findViewById(R.id.see_image);
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		long now = SystemClock.uptimeMillis();
		// The finger moves from (100, 100) to (130, 90), +30 in x and -10 in y; the view scrolls
		// the opposite way, to scrollX -30 and scrollY 10.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 90, 0));
		assertEquals(-30, image.getScrollX());
		assertEquals(10, image.getScrollY());
		// The viewer uses its own button ids, set_btn01 and more_btn01, and setsWallpaper takes
		// the id it clicks.
		setsWallpaper(activity, R.id.set_btn01);
		click(activity, R.id.more_btn01);
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(waitForStarted()));
	}
}
