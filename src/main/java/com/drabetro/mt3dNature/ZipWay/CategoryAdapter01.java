/*
 * Backs a cover grid by decoding each file again on every getView call. convertView is never
 * reused, so each call builds a new ImageView. A file that fails to decode leaves its cell without
 * a picture. getItem and getItemId both just return the position.
 */
package com.drabetro.mt3dNature.ZipWay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.mt3dNature.R;

import java.io.File;

/**
 * Grid of album covers: position p shows files[p], in a square cell a third of the width.
 */
public class CategoryAdapter01 extends BaseAdapter
{
	private Context context;
	private File[] files;
	private int width;

	public CategoryAdapter01(Context context, File[] files, int width)
	{
		this.context = context;
		this.files = files;
		this.width = width;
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
		imageView.setImageBitmap(BitmapFactory.decodeFile(files[position].getAbsolutePath()));
		// With width 480, each cell is 160 by 160; integer division drops any remainder.
		imageView.setLayoutParams(new AbsListView.LayoutParams(width / 3, width / 3));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundResource(R.drawable.paper_bg);
		// The padding leaves a two-pixel border where the paper background shows round the cropped
		// picture.
		imageView.setPadding(2, 2, 2, 2);
		return imageView;
	}
}
