/*
 * Shows the pictures in the shared saved-pictures folder as a grid of thumbnails that fills in
 * while the files are read, and opens BrowseGallery at the tapped cell. onStart lists the folder
 * through getPath. If the folder is empty it returns to the category list; otherwise it attaches
 * ThumbAdapter and starts BmpAsyncTask. The task decodes each file in the background and hands the
 * bitmap to onProgressUpdate, which adds it to bmplist on the UI thread. After each file it posts
 * UPDATE_GRIDVIEW to handler, which redraws the grid. onStop cancels the running task so the next
 * onStart can begin a new load.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MyInfo.PictureInfoList;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThumbActivity extends Activity
{
	private List<Bitmap> bmplist;
	private File[] files;
	/**
	 * Chunk length, in bytes, that getBytesbyIn reads from a file at a time.
	 */
	private int size = ObviDor_2.Image.ByteSize;
	private int width;
	private ThumbAdapter adapter;
	private BmpAsyncTask task;
	private String TAG = "ThumbActivity";
	private String dirpath;
	private PictureInfoList info_list = new PictureInfoList();
	
	private TextView tv_title;
	private String part;
	private AdView adView;
	
	public static final int UPDATE_GRIDVIEW = 1001;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.thumb);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent getintent = getIntent();
		part = getintent.getStringExtra("part");
		info_list = (PictureInfoList) getintent.getSerializableExtra("info_list");
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_ID");
        if (adView != null)
        {
            LinearLayout layout = findViewById(R.id.adslayout);
            layout.addView(adView);
            adView.loadAd(new AdRequest());
        }
	}
	
	protected void onStart()
	{
		// A fresh list on each start, so the grid is filled again from the first file rather than
		// added to the list of an earlier load.
		bmplist = new ArrayList<Bitmap>();
		width = (int) ObviDor_2.SCREEN.width;
		files = getPath();
		if (files.length > 0) 
		{
			adapter = new ThumbAdapter();
			GridView gridview = findViewById(R.id.gridview);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(ThumbActivity.this, BrowseGallery.class);
					intent.putExtra("position", arg2);//传递每幅图片的位置
					intent.putExtra("info_list", info_list);
					startActivity(intent);
				}
			});
			// The adapter is attached before the task starts, because the task's refresh messages
			// call adapter.notifyDataSetChanged.
			task = new BmpAsyncTask();
			task.execute();
			
			tv_title = findViewById(R.id.txt_grid_title);
			
			if (ObviDor_2.StateJudge.bSingleAlbum)
			{
				tv_title.setText(getResources().getString(R.string.app_name));
			}
			else
			{
				tv_title.setText(part.replaceAll("_", " "));
			}
		}
		else
		{
			// No saved thumbnails: go back to the category list
			Intent intent = new Intent().setClass(this, LVCategoryActivity.class);
			intent.putExtra("info_list", info_list);
			startActivity(intent);
			this.finish();
		}
		super.onStart();
	}
	
	protected void onStop()
	{
		// onStart lists the folder again and starts a new load, so the one still running stops
		// here and adds no more thumbnails.
		if (task != null)
		{
			task.cancel(false);
		}
		super.onStop();
	}
	
	class BmpAsyncTask extends AsyncTask<Void, Bitmap, Void>
	{
		protected Void doInBackground(Void... params)
		{
			for (int i = 0; i < files.length && !isCancelled(); i++)
			{
				// Files are read from last to first: with three files, i = 0 reads files[2] and i
				// = 2 reads files[0], so the last listed file fills the first cell.
				File file = files[files.length - i - 1];
				try (FileInputStream input = new FileInputStream(file))
				{
					byte[] bytes = getBytesbyIn(input);
					// bmplist is only changed on the UI thread, in onProgressUpdate.
					publishProgress(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// A refresh message is sent after every file, even one that failed to read, so
				// thumbnails appear one by one while loading goes on. It follows the file's
				// onProgressUpdate on the UI thread.
				Message msg = handler.obtainMessage();
				msg.arg1 = UPDATE_GRIDVIEW;
				handler.sendMessage(msg);
			}
			return null;
		}
		
		protected void onProgressUpdate(Bitmap... bitmaps)
		{
			// A file that is not a picture decodes to null and gets no cell.
			if (bitmaps[0] != null && !isCancelled())
			{
				bmplist.add(bitmaps[0]);
			}
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so refresh messages sent from doInBackground are
	 * handled there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.arg1)
			{
			case UPDATE_GRIDVIEW:
				adapter.notifyDataSetChanged();
				break;
			default:break;
			}
		}		
	};
	
	public class ThumbAdapter extends BaseAdapter
	{
		/**
		 * Side of the scaled thumbnail bitmap in pixels, chosen once by setLayoutParams from the
		 * screen size class.
		 */
		private int mwidth = 0;
		private int mheight = 0;
		
		public ThumbAdapter()
		{
			setLayoutParams();
		}
		
		public int getCount()
		{
			// Counts only the bitmaps loaded so far, so the grid grows as the task adds them.
			return bmplist.size();
		}

		public Object getItem(int arg0)
		{
			return arg0;
		}

		public long getItemId(int position)
		{
			return position;
		}
		/** 
		 * Sets the thumbnail size by ObviDor_2.SCREEN.sizeflags
		 */
		public void setLayoutParams()
		{
			int sizeflags = ObviDor_2.SCREEN.sizeflags;
			Log.v(TAG, "sizeflags = " + sizeflags);
			switch (sizeflags)
			{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				mwidth = 75;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				mwidth = 100;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				mwidth = 150;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				mwidth = 600;
				break;
			}
			// Thumbnails are square. A sizeflags value other than these four leaves both sides at 0.
			mheight = mwidth;
			Log.v(TAG,"setLayoutParams mwidth = " + mwidth);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = new ImageView(ThumbActivity.this);
			// The stored bitmap is first scaled to mwidth × mheight with filtering. The cell
			// itself is a square a third of the screen width on each side, for example 240 × 240
			// for a width of 720. CENTER_CROP then fits the scaled bitmap into that cell.
			Bitmap bitmap = Bitmap.createScaledBitmap(bmplist.get(position),mwidth, mheight, true);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width / 3, width / 3));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.paper_bg);
			imageView.setPadding(2, 2, 2, 2);
			return imageView;
		}
	}

	private byte[] getBytesbyIn(FileInputStream input) throws IOException
	{
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		byte[] b = new byte[size];
		int len = 0;
		// Copies the stream in chunks of size bytes until read returns -1, so the result holds the
		// whole file however long it is.
		while ((len = input.read(b, 0, size)) != -1)
		{
			boutput.write(b, 0, len);
		}
		byte[] bytes = boutput.toByteArray();
		boutput.close();
		return bytes;
	}

	private File[] getPath()
	{
		// The folder is created when missing, so on first use it lists as empty and onStart sends
		// the user to the category list.
		dirpath = ObviDor_2.SM_Dir;
		File file = new File(dirpath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		File[] files = file.listFiles();
		Log.v(TAG, "getZipPath dirpath = " + dirpath);
		// listFiles() gives null when the card can't be read
		return files != null ? files : new File[0];
	}
}
