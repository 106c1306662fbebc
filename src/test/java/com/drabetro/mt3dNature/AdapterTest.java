/*
 * Checks MainAdapter and ThumbAdapter against a bare activity. press builds the cell at a
 * position, clicks its button and returns the intent the application recorded, or null if nothing
 * started. The harness has already taken the launcher's own intent, so each press sees only its
 * own.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import MyAdapter.MainAdapter;
import MyAdapter.ThumbAdapter;

import com.MyInfo.PictureInfoList;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main menu and thumbnail adapters, which no screen hosts yet. */
public class AdapterTest extends AppHarness {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Intent press(MainAdapter adapter, int position) {
		View cell = adapter.getView(position, null, new GridView(activity));
		cell.findViewById(R.id.main_btn).performClick();
		return nextStarted();
	}

	@Test
	public void mainMenuCellsOpenTheirScreens() {
		PictureInfoList infoList = new PictureInfoList();
		MainAdapter adapter = new MainAdapter(activity, infoList);
		// The menu has four cells even with an empty PictureInfoList.
		assertEquals(4, adapter.getCount());
		View cell = adapter.getView(1, null, new GridView(activity));
		assertEquals("Online", ((TextView) cell.findViewById(R.id.main_txt)).getText().toString());

		assertEquals("com.WelmeTo.ThumbActivity", screen(press(adapter, 0)));
		Intent online = press(adapter, 1);
		assertEquals("com.WelmeTo.LVCategoryActivity", screen(online));
		assertTrue(online.getSerializableExtra("info_list") instanceof PictureInfoList);
		Intent store = press(adapter, 2);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/search?q=pub:samplepublisher", store.getDataString());
		Intent chooser = press(adapter, 3);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share cell wraps its send intent in a chooser, so the text is read from the
		// chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(string(R.string.txt_mailcontent), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mainMenuOnlineCellSaysThereIsNoNetwork() {
		// The static flag is set directly; the harness sets it back to false before each test.
		ObviDor_2.StateJudge.no_network = true;
		assertNull(press(new MainAdapter(activity, new PictureInfoList()), 1));
		assertEquals(string(R.string.no_network), toast());
	}

	@Test
	public void thumbCellsRunInReverse() throws Exception {
		savePicture("last.jpg");
		// Only last.jpg exists on the card. Position 0 gets a drawable, so the adapter must read
		// files from the end. Position 1 lands on the missing file and shows nothing. Both cells
		// are 160 wide, a third of the 480 passed in.
		File[] files = {new File(CARD + "images/sm/missing.jpg"), new File(CARD + "images/sm/last.jpg")};
		ThumbAdapter adapter = new ThumbAdapter(activity, files, 480, 800);
		ImageView first = (ImageView) adapter.getView(0, null, null);
		assertTrue(first.getDrawable() != null);
		assertEquals(160, first.getLayoutParams().width);
		ImageView missing = (ImageView) adapter.getView(1, null, null);
		assertNull(missing.getDrawable());
		assertEquals(160, missing.getLayoutParams().width);
	}
}
