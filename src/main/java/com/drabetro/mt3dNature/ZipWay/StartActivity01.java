/*
 * Runs at launch. onCreate stores the display metrics and screen size class in static ObviDor_2
 * fields. Unless a marker file exists, it unpacks the album asset into the thumb folder. It then
 * starts CategoryActivity01 with that folder as the part extra and finishes.
 */
package com.drabetro.mt3dNature.ZipWay;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.ads.AdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The launcher: records the screen, puts the bundled album on the card once, and opens the album
 * screen on it.
 */
public class StartActivity01 extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ObviDor_2.SCREEN.width = dm.widthPixels;
		ObviDor_2.SCREEN.height = dm.heightPixels;
		ObviDor_2.SCREEN.density = dm.density;
		// The mask keeps only the screen-size bits of screenLayout.
		ObviDor_2.SCREEN.sizeflags = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		ObviDor_2.ADTYPE.adsize = AdSize.BANNER;

		String part = ObviDor_2.ThumbImages.ThumbSavePath + ObviDor_2.ThumbImages.thumbpath;
		File judge = new File(ObviDor_2.ThumbImages.ThumbSavePath + ObviDor_2.ThumbImages.judgepath);
		try
		{
			if (!judge.exists())
			{
				unzip(part);
				// The marker is created only after unzip returns. If unzip throws, no marker is
				// made, the unpack is tried again on the next start, and the album screen still
				// opens.
				judge.createNewFile();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Intent intent = new Intent(this, CategoryActivity01.class);
		intent.putExtra("part", part);
		startActivity(intent);
		finish();
	}

	private void unzip(String dirpath) throws IOException
	{
		ZipInputStream zin = new ZipInputStream(getAssets().open("album.zip"));
		byte[] b = new byte[ObviDor_2.Image.ByteSize];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
		{
			File file = new File(dirpath, entry.getName());
			if (entry.isDirectory())
			{
				file.mkdirs();
				continue;
			}
			// A file entry may come before any entry for its folder, so each file's parent folders
			// are made first.
			file.getParentFile().mkdirs();
			FileOutputStream output = new FileOutputStream(file);
			int len;
			// read returns -1 at the end of the current entry, so each file receives only its own
			// bytes.
			while ((len = zin.read(b)) != -1)
			{
				output.write(b, 0, len);
			}
			output.close();
		}
		zin.close();
	}
}
