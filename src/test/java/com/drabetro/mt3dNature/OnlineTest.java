/*
 * Drives the online screens against the harness's wallpaper server: the category list, the
 * category grid, the picture-info list and MiddlePicture. MiddlePicture pages through one category
 * and sets and saves its pictures. Its downloads land in the card's temp folder, named as the
 * category, a dash and the file name, which is what TEMP builds. Results arrive asynchronously, so
 * the tests wait on files, drawables, views or toasts instead of asserting at once.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObviDor.ObviDor_2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MyInfo.PictureInfoList;
import com.WelmeTo.CategoryActivity;
import com.WelmeTo.LVCategoryActivity;
import com.WelmeTo.MiddlePicture;
import com.WelmeTo.PictureInfoActivity;
import com.WelmeTo.SeeActivity;
import com.drabetro.mt3dNature.ZipWay.CategoryActivity01;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The screens of the server's categories. */
public class OnlineTest extends AppHarness {
	private static final String TEMP = CARD + "temp/Green_Hills-";

	/**
	 * Opens MiddlePicture on Green_Hills and returns only once its image view holds a drawable,
	 * that is, once the first picture has arrived.
	 */
	private static MiddlePicture middle() throws InterruptedException {
		MiddlePicture activity = Robolectric.buildActivity(MiddlePicture.class,
				new Intent().putExtra("name", "Green_Hills")).setup().get();
		ImageView image = activity.findViewById(R.id.middle_image);
		waitFor(() -> image.getDrawable() != null);
		return activity;
	}

	private static void waitForFile(String path) throws InterruptedException {
		waitFor(() -> new File(path).exists());
	}

	@Test
	public void categoryListFetchesEachPictureThenDropsItsFooter() throws Exception {
		loadCategories();
		LVCategoryActivity activity = Robolectric.buildActivity(LVCategoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_spot);
		// The footer stays while pictures are still being fetched. Its removal marks the end of
		// the fetch, after which every category's picture must be in temp.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(6, list.getAdapter().getCount());
		for (String name : new String[] {"Green_Hills", "Blue_Lakes", "Snow_Peaks", "Autumn_Woods", "Desert_Dunes", "Sea_Cliffs"}) {
			assertTrue(name, new File(CARD + "temp/" + name + ".jpg").isFile());
		}
		View row = list.getAdapter().getView(1, null, list);
		// Rows show the name with underscores turned into spaces and the count followed by "
		// pics".
		assertEquals("Blue Lakes", ((TextView) row.findViewById(R.id.list_name_item)).getText().toString());
		assertEquals("2 pics", ((TextView) row.findViewById(R.id.list_count_item)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.list_iv_item)).getDrawable() instanceof BitmapDrawable);
		list.performItemClick(row, 1, 1);
		Intent intent = nextStarted();
		assertEquals(MiddlePicture.class.getName(), intent.getComponent().getClassName());
		assertEquals("Blue_Lakes", intent.getStringExtra("name"));
	}

	@Test
	public void categoryListStopsFetchingWhenClosed() throws Exception {
		loadCategories();
		// The activity is created and destroyed without being resumed. The loop then idles for
		// about half a second, 20 times 25 ms, and the last category's picture must not appear.
		Robolectric.buildActivity(LVCategoryActivity.class).create().destroy();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			idle();
		}
		assertFalse(new File(CARD + "temp/Sea_Cliffs.jpg").exists());
	}

	@Test
	public void middlePictureShowsNothingWhenItsFirstPictureFails() throws Exception {
		// With sizeflags set to 3, the first picture never shows. The progress text hides, the
		// image stays empty and a.jpg is not written.
		ObviDor_2.SCREEN.sizeflags = 3;
		MiddlePicture activity = Robolectric.buildActivity(MiddlePicture.class,
				new Intent().putExtra("name", "Green_Hills")).setup().get();
		View progress = activity.findViewById(R.id.txt_progress);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertNull(((ImageView) activity.findViewById(R.id.middle_image)).getDrawable());
		assertFalse(new File(TEMP + "a.jpg").exists());
	}

	@Test
	public void middlePictureShowsTheFirstPictureAndPagesRoundBothWays() throws Exception {
		MiddlePicture activity = middle();
		assertTrue(new File(TEMP + "a.jpg").isFile());
		assertFalse(new File(TEMP + "b.jpg").exists());
		// Previous from a.jpg fetches b.jpg, so paging wraps round.
		click(activity, R.id.middle_previous);
		waitForFile(TEMP + "b.jpg");
		// Each file is deleted before the next page, so its return proves a new download rather
		// than a leftover.
		new File(TEMP + "a.jpg").delete();
		click(activity, R.id.middle_next);
		waitForFile(TEMP + "a.jpg");

		long t = SystemClock.uptimeMillis();
		new File(TEMP + "b.jpg").delete();
		// A leftward drag from x 300 to x 20 over 40 ms pages away from a.jpg and brings b.jpg
		// back.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
		waitForFile(TEMP + "b.jpg");

		click(activity, R.id.middle_brower);
		Intent intent = nextStarted();
		assertEquals(SeeActivity.class.getName(), intent.getComponent().getClassName());
		// Browse hands SeeActivity the server url of the picture on show, b.jpg, with the folder
		// name and iflocal false.
		assertEquals("http://wallpapers.example/wallpapers/Green_Hills/b.jpg", intent.getStringExtra("image_url"));
		assertEquals("Green_Hills", intent.getStringExtra("foldername"));
		assertFalse(intent.getBooleanExtra("iflocal", true));
	}

	@Test
	public void middlePictureSetsTheWallpaperAndSavesOnce() throws Exception {
		MiddlePicture activity = middle();
		click(activity, R.id.middle_set);
		confirm();
		// The toast is the success text followed by a second line, 640 * 470.
		waitForToast(string(R.string.txt_set_success) + "\n640 * 470");

		// The empty thumbnail folder is removed, so the save has to create it again before writing
		// the thumbnail.
		new File(CARD + "images/sm").delete();
		click(activity, R.id.middle_save);
		confirm();
		waitForToast(string(R.string.txt_saveImg));
		assertTrue(new File(CARD + "images/Green_Hills-a.jpg").isFile());
		assertTrue(new File(CARD + "images/sm/Green_Hills-a.jpg").isFile());
		// A second save of the same picture is answered with is_saved instead of writing again.
		click(activity, R.id.middle_save);
		confirm();
		waitForToast(string(R.string.is_saved));
	}

	@Test
	public void middlePictureReportsFailedDownloads() throws Exception {
		MiddlePicture activity = middle();
		// The server stops after the first picture has loaded, so the later save and set both
		// fail. The failed save leaves no thumbnail behind.
		server.stop();
		click(activity, R.id.middle_save);
		confirm();
		waitForToast(string(R.string.download_fail));
		assertFalse(new File(CARD + "images/sm/Green_Hills-a.jpg").exists());
		click(activity, R.id.middle_set);
		confirm();
		waitForToast(string(R.string.setwall_fail));
	}

	@Test
	public void middlePictureDragsTheImage() throws Exception {
		ImageView image = middle().findViewById(R.id.middle_image);
		long t = SystemClock.uptimeMillis();
		// A drag of 20 in x and 40 in y must move the image matrix by the same amounts, read back
		// from its translate entries at indexes 2 and 5.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 50, 0));
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertEquals(20, values[2], 0.01);
		assertEquals(40, values[5], 0.01);
	}

	@Test
	public void categoryGridShowsTheListedCategoriesAndOpensOne() throws Exception {
		loadCategories();
		PictureInfoList infoList = new PictureInfoList();
		// The loaded categories are copied into a fresh list, which is then passed as the
		// info_list extra.
		infoList.setList(CategoryActivity01.info_list.getList());
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
				new Intent().putExtra("info_list", infoList)).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(5, null, grid);
		assertEquals("Sea_Cliffs", ((TextView) cell.findViewById(R.id.list_name_item)).getText().toString());
		grid.performItemClick(cell, 5, 5);
		// Clicking cell 5 opens the picture screen named after that cell's category.
		assertEquals("Sea_Cliffs", nextStarted().getStringExtra("name"));
	}

	@Test
	public void pictureInfoListsTheBundledCategoriesWithTheirCovers() throws Exception {
		PictureInfoActivity activity = Robolectric.buildActivity(PictureInfoActivity.class).setup().get();
		ListView list = activity.getListView();
		// The list counts as ready once the image of its last row, 2, has become a Drawable; it
		// then holds three rows.
		waitFor(() -> ((Map<?, ?>) list.getAdapter().getItem(2)).get("image") instanceof Drawable);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Snow_Peaks", ((Map<?, ?>) list.getAdapter().getItem(2)).get("name"));
		shadowOf(list).performItemClick(1);
		Intent intent = nextStarted();
		assertEquals(MiddlePicture.class.getName(), intent.getComponent().getClassName());
		assertEquals("Blue_Lakes", intent.getStringExtra("name"));
	}

	@Test
	public void pictureInfoListsTheCategoriesWhenTheirCoversFail() throws Exception {
		server.stop();
		PictureInfoActivity activity = Robolectric.buildActivity(PictureInfoActivity.class).setup().get();
		// With the server down, the loading dialog still closes and all three rows still appear.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, activity.getListView().getAdapter().getCount());
	}
}
