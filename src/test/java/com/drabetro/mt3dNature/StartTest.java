/*
 * Robolectric tests for the launcher screen. On a start it records the screen metrics and banner
 * size in ObviDor_2's static fields, unpacks the bundled Meadow album under PART, writes a judge
 * file under the card and starts the album category screen with the part path. A later start does
 * not bring back a removed Meadow.jpg.
 */
package com.drabetro.mt3dNature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ObviDor.ObviDor_2;

import android.content.Intent;

import com.drabetro.mt3dNature.ZipWay.CategoryActivity01;
import com.drabetro.mt3dNature.ZipWay.StartActivity01;
import com.google.ads.AdSize;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {
	@Test
	public void startFillsTheScreenUnpacksTheAlbumAndOpensIt() {
		// Clearing the width and the judge file sets up a first start; the asserts then expect 320
		// x 470 at density 1.
		ObviDor_2.SCREEN.width = 0;
		new File(CARD + "com.jjwallpaper.xxx/judge").delete();
		Robolectric.buildActivity(StartActivity01.class).setup();

		assertEquals(320, (int) ObviDor_2.SCREEN.width);
		assertEquals(470, (int) ObviDor_2.SCREEN.height);
		assertEquals(1.0, ObviDor_2.SCREEN.density, 0.0);
		assertEquals(2, ObviDor_2.SCREEN.sizeflags);
		assertSame(AdSize.BANNER, ObviDor_2.ADTYPE.adsize);
		assertTrue(new File(PART, "Meadow.jpg").isFile());
		// Expects the unpacked Meadow folder to hold 3 entries, besides the separate Meadow.jpg.
		assertEquals(3, new File(PART, "Meadow").list().length);
		assertTrue(new File(CARD + "com.jjwallpaper.xxx/judge").exists());
		Intent intent = nextStarted();
		assertEquals(CategoryActivity01.class.getName(), intent.getComponent().getClassName());
		assertEquals(PART, intent.getStringExtra("part"));
	}

	@Test
	public void theAlbumIsUnpackedOnlyOnce() {
		new File(PART, "Meadow.jpg").delete();
		Robolectric.buildActivity(StartActivity01.class).setup();
		assertFalse(new File(PART, "Meadow.jpg").exists());
	}
}
