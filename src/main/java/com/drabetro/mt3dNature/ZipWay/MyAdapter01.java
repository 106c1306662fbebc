/*
 * Feeds an album gallery with full-size pictures. getView decodes each one from its file on every
 * call and builds a new view that fills the gallery. The picture is scaled to fit whole inside
 * that view.
 */
package com.drabetro.mt3dNature.ZipWay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

/**
 * Gallery of one album: positions run from the end of files, so position p shows
 * files[files.length - 1 - p], as BrowseGallery01 maps them.
 */
public class MyAdapter01 extends BaseAdapter
{
	private Context context;
	private File[] files;

	public MyAdapter01(Context context, File[] files)
	{
		this.context = context;
		this.files = files;
	}

	public int getCount()
	{
		return files.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = new ImageView(context);
		// With three files, position 0 shows files[2] and position 2 shows files[0]. A position
		// outside 0 to length - 1 throws.
		imageView.setImageBitmap(BitmapFactory.decodeFile(files[files.length - 1 - position].getAbsolutePath()));
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
}
