/*
 * Lists picture categories read from the bundled index1.xml asset and fetches a picture for each
 * in the background. onCreate parses the XML into pinfolist, binds names and counts through a
 * SimpleAdapter, then starts ImageLoadTask, which downloads the images one by one into drawables
 * and rebuilds the adapter after each, so pictures appear as they arrive. A progress dialog shows
 * from the task's start to its end, and tapping a row opens MiddlePicture for that category.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.MyInfo.PictureInfo;
import com.MySAXParser.MySAXParser;
import com.drabetro.mt3dNature.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PictureInfoActivity extends ListActivity {
	private ListView listview;
	private boolean hasImages;
	/**
	 * Read once when the activity is built; it sizes drawables and sets how many URLs the task
	 * fetches.
	 */
	private int count = ObviDor_2.Category.count;
	List<PictureInfo> pinfolist = new ArrayList<PictureInfo>();
	private String[] picture_url = {
			"http://images.example/wallpaper/car.jpg",
			"http://images.example/wallpaper/cartoon.jpg",
			"http://images.example/wallpaper/games.jpg" };
	/**
	 * Slot i holds the image for the i-th pinfolist entry, null until downloaded or when its
	 * download fails.
	 */
	private Drawable drawables[] = new Drawable[count];
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_info);
		init();
		xmlparser();
		setSimpleAdapter();
		new ImageLoadTask().execute(); // 异步下载图片
	}

	private void init() {
		listview = findViewById(android.R.id.list);
	}

	private void setSimpleAdapter() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		int i = 0;
		// i keeps drawables in step with pinfolist order.
		for (PictureInfo pictureinfo : pinfolist) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", drawables[i]);
			map.put("name", pictureinfo.getName());
			map.put("count", pictureinfo.getCount() + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			list.add(map);
			i++;
		}
		SimpleAdapter simpleadapter;
		// Until the first image arrives only name and count are bound; after that the image key is
		// bound too.
		if (!hasImages) {
			simpleadapter = new SimpleAdapter(this, list,
					R.layout.picture_info_item, new String[] {"name", "count" },
					new int[] {
							R.id.pictureinfo_name,
							R.id.pictureinfo_count });
		} else {
			simpleadapter = new SimpleAdapter(this, list,
					R.layout.picture_info_item, new String[] { "image", "name",
							"count" }, new int[] { R.id.pictureinfo_imagerview,
							R.id.pictureinfo_name,
							R.id.pictureinfo_count });
		}
		// Handles only Drawable values on ImageViews and returns false for anything else, so
		// SimpleAdapter's own binding fills the text views.
		simpleadapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bindsuccess = false;
				if (view instanceof ImageView && data instanceof Drawable) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);

					bindsuccess = true;
				}
				return bindsuccess;
			}
		});
		setListAdapter(simpleadapter);
	}

	private void xmlparser() {
		try {
			InputStream input = getAssets().open("index1.xml");
			MySAXParser saxParser = new MySAXParser();
			saxParser.parse(input);
			// On any parse error this line is skipped and pinfolist stays the empty list from its
			// field, giving an empty screen.
			pinfolist = saxParser.getResult();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent().setClass(this, MiddlePicture.class);
		// MiddlePicture receives the row's category name under "name".
		intent.putExtra("name", pinfolist.get(position).getName());
		startActivity(intent);
		super.onListItemClick(l, v, position, id);
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		// A failed image gives null, which leaves its row without a picture; the others are still
		// fetched.
		try (InputStream input = new URL(imageUrl).openStream()) {
			return Drawable.createFromStream(input, "image.png");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; each image is published at once rather than after all count
			// downloads.
			for (int i = 0; i < count; i++) {
				drawables[i] = loadImageFromUrl(picture_url[i]);
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and swaps in a new adapter holding every image so far.
			hasImages = true;
			setSimpleAdapter();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// pd was created in onPreExecute, which runs before doInBackground, so it is set here.
			pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(PictureInfoActivity.this, null, getResources().getText(R.string.loading_picture_body),true);
		}
		
		
	}
}
