/*
 * Shows the files of the folder named by the "dirpath" extra in a gallery, with buttons to step
 * between them, set the selected picture as wallpaper, open the saved thumbnails, or load the
 * category list from an online feed. The gallery listener keeps two indexes: getposition, the
 * gallery position, and myposition, the matching file index counted from the end of files.
 * Wallpaper setting and the feed fetch run off the UI thread and report back by sending an arg1
 * code through sendMessge to handler. handler then shows toasts, shows or hides the progress
 * views, or opens the category screen. The feed result is shared through the static fields of
 * CategoryActivity01.
 */
package com.drabetro.mt3dNature.ZipWay;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WelmeTo.LVCategoryActivity;
import com.WelmeTo.ThumbActivity;
import com.MyGallery.MyGallery;
import com.MySAXParser.MySAXParser;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BrowseGallery01 extends Activity
{
	private Button save_btn = null;
	private Button set_btn = null;
	private Button more_btn = null;
	private Button pre_btn = null;
	private Button next_btn = null;
	private File[] files; //当前目录下的文件
	private MyGallery myGallery;
	private int myposition = 0; //得到当前Gallery中图片的序号
	/**
	 * Gallery position of the current selection; the previous and next buttons keep it within 0 to
	 * files.length - 1.
	 */
	private int getposition = 0;
	private MyAdapter01 adapter;
	private String TAG = "BrowseGallery01";
	private AdView adView;
	private ProgressDialog setProcDialog = null;

	private ProgressBar progressBar;
	private TextView txtProgress;

	private int iWallWidth = 0;
	private int iWallHeight = 0;

	/**
	 * Codes carried in Message.arg1 from sendMessge to handler; each one selects a single reaction
	 * in handleMessage.
	 */
	public static final int SET_WALL = 1;
	public static final int NO_NETWORK = 2;
	public static final int NO_SAVED = 3;
	public static final int PARSER_START = 4;
	public static final int PARSER_FINISH = 5;
	public static final int SETWALL_FAILED = 6;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybrower);
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", 0);//得到启动此activity的图片位置
		String dirpath = intent.getStringExtra("dirpath");
		// init must run first, because it finds the buttons and progress views and ends by hiding
		// the progress views through dismissProgress.
		init();
		files = getZipPath(dirpath);
		adapter = new MyAdapter01(this, files);
		myGallery = findViewById(R.id.gallery);
		myGallery.setFadingEdgeLength(0);
		// A negative spacing makes neighbouring cells overlap by 100 pixels.
		myGallery.setSpacing(-100);
		myGallery.setAdapter(adapter);
		myGallery.setSelection(position);//设置图片位置
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				getposition = position;
				// Maps the gallery position to a file counted from the end. With 5 files, position
				// 0 gives files[4] and position 4 gives files[0]. Position 4 is also the case that
				// shows the last-image toast.
				myposition = files.length - 1 - position;
				Log.v(TAG, "onItemSelected = " + position);
				if (position == files.length - 1)
				{
					String string = getResources().getString(R.string.txt_lastimage_reached);
					Toast.makeText(BrowseGallery01.this, string, Toast.LENGTH_LONG).show();
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent().setClass(BrowseGallery01.this, SeeActivity01.class);
				// Opens the file of the last selection, taken from myposition rather than from the
				// clicked position.
				String filepath = files[myposition].getAbsolutePath();
				intent.putExtra("filepath", filepath);
				startActivity(intent);
			}
		});

		adView = new AdView(this, ObviDor_2.ADTYPE.adsize, "YOUR_ADMOB_ID");
		if (adView != null)
		{
			RelativeLayout layout = findViewById(R.id.adlayout);
			layout.addView(adView);
			adView.loadAd(new AdRequest());

		}
	}

	/**
	 * 
	 * @Description 列出目录下的所有文件
	 * @param dirpath
	 * @return
	 */
	private File[] getZipPath(String dirpath)
	{
		System.out.println(dirpath);
		File file = new File(dirpath);
		File[] files = file.listFiles();
		return files;
	}

	private void init()
	{
		save_btn = findViewById(R.id.save_btn);
		set_btn = findViewById(R.id.set_btn);
		more_btn = findViewById(R.id.more_btn);
		pre_btn = findViewById(R.id.mybrower_previous);
		next_btn = findViewById(R.id.mybrower_next);
		
		// The save, set and more buttons each get half the screen width.
		int width = (int)(ObviDor_2.SCREEN.width/2.0);
		save_btn.setWidth(width);
		set_btn.setWidth(width);
		more_btn.setWidth(width);

		save_btn.setOnClickListener(new SaveButtonListener());
		set_btn.setOnClickListener(new SetButtonListener());
		more_btn.setOnClickListener(new MoreButtonListener());
		pre_btn.setOnClickListener(new PreButtonListener());
		next_btn.setOnClickListener(new NextButtonListener());

		progressBar = findViewById(R.id.img_progressbar);
		txtProgress = findViewById(R.id.txt_progress);
		dismissProgress();
	}

	private class SaveButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Opens the thumbnail screen only when the saved-pictures folder holds at least one
			// file; otherwise the handler shows the NO_SAVED toast.
			File[] flist = getPath();
			if (flist.length > 0)
			{
				Intent intent = new Intent().setClass(BrowseGallery01.this, ThumbActivity.class);
				startActivity(intent);
			}
			else
			{
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = NO_SAVED;
				handler.sendMessage(msg);
			}
		}

	}

	private class SetButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{

			new AlertDialog.Builder(BrowseGallery01.this)
					.setTitle(getResources().getString(R.string.notice))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getResources().getString(R.string.setwpmsg))
					.setPositiveButton(getResources().getString(R.string.txt_yes),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									setWallpaperFun();
								}

							}).setNegativeButton(getResources().getString(R.string.txt_no),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{

								}
							}).show();

		}
	}

	/**
	 * 
	 * @Description 加入progressbar
	 */
	public void setWallpaperFun()
	{
		// The dialog is shown on the UI thread, while decoding and the wallpaper call run on a new
		// thread. The outcome reaches the UI as the message sent from setScaledWallpaper.
		setProcDialog = ProgressDialog.show(this,
		        getResources().getString(R.string.txt_setWall_title),
		        getResources().getString(R.string.txt_setWall_body), true);
		new Thread(new Runnable()
		{
			public void run()
			{
				setScaledWallpaper();
				setProcDialog.dismiss();
			}
		}).start();
	}

	/**
	 * 
	 * @Description 设置壁纸
	 */
	private void setScaledWallpaper()
	{
		Bitmap bitmap = null;
		Bitmap mbitmap = null;
		// The target is twice the screen width times density, and the screen height times density
		// rounded to the nearest pixel. For example, width 480, height 800 and density 1.5 give
		// 1440 and 1200, since 1200.5 truncates to 1200.
		int width = (int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density * 2.0);
		int height = (int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);
		
		File file = files[myposition];
		boolean set = false;
		try
		{
			FileInputStream fileinputstream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileinputstream);
			fileinputstream.close();
			// A file that is not a picture sets nothing.
			if (bitmap == null)
			{
				return;
			}
			mbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			setWallpaper(mbitmap);
			set = true;
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			if (mbitmap != null && !mbitmap.isRecycled())
			{
				mbitmap.recycle();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// This runs even when reading or decoding failed, so a message is sent in every case:
			// SET_WALL with these sizes only when the wallpaper was set.
			iWallWidth = width;
			iWallHeight = height;
			// The sizes are written before the message is sent, so handleMessage, which runs later
			// on the UI thread, can show them in the success toast.
			sendMessge(set ? SET_WALL : SETWALL_FAILED);
		}
	}

	private class PreButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Steps one cell back; setSelection fires onItemSelected, which also updates
			// myposition.
			if (getposition != 0)
			{
				myGallery.setSelection(--getposition);
			}
			else
			{
				Toast.makeText(BrowseGallery01.this, R.string.txt_firstimage_reached,
				        Toast.LENGTH_LONG).show();
			}
		}
	}

	private class NextButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// At the last position, files.length - 1, a toast shows instead of moving.
			if (getposition != files.length - 1)
			{
				myGallery.setSelection(++getposition);
			}
			else
			{
				Toast.makeText(BrowseGallery01.this, R.string.txt_lastimage_reached,
				        Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes this screen directly and is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
		// Each time the progress is shown, the label starts again at 0%.
		txtProgress.setText("0%");
	}

	private void dismissProgress()
	{
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private File[] getPath()
	{
		// Lists the shared saved-pictures folder, creating it when it is missing; the Save button
		// only needs to know whether it is empty.
		String dirpath = ObviDor_2.SM_Dir;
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

	/**
	 * Created on the UI thread, so the toasts, progress views and navigation asked for by worker
	 * threads all run there.
	 */
	Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.arg1)
			{
			case SET_WALL:
				String string0 = getResources().getString(R.string.txt_set_success)
						+ "\n"
						+ iWallWidth
						+ " * "
						+ iWallHeight;
				Toast.makeText(BrowseGallery01.this, string0, Toast.LENGTH_LONG).show();
				break;
			case SETWALL_FAILED:
				Toast.makeText(BrowseGallery01.this, R.string.setwall_fail, Toast.LENGTH_LONG).show();
				break;
			case NO_NETWORK:
				Toast.makeText(BrowseGallery01.this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case NO_SAVED:
				Toast.makeText(BrowseGallery01.this, R.string.txt_no_saved, Toast.LENGTH_SHORT)
				        .show();
				break;
			case PARSER_START:
				showProgress();
				break;
			case PARSER_FINISH:
				dismissProgress();
				// A non-empty list, whether just fetched or loaded earlier, is copied into the
				// shared info_list and passed to the category screen. An empty list gets the
				// no-network toast.
				if (CategoryActivity01.pinfolist.size() > 0)
				{
					Intent intent2 = new Intent().setClass(BrowseGallery01.this, LVCategoryActivity.class);
					CategoryActivity01.info_list.setList(CategoryActivity01.pinfolist);
					intent2.putExtra("info_list", CategoryActivity01.info_list);
					startActivity(intent2);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				else
				{
					Toast.makeText(BrowseGallery01.this, R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	private void sendMessge(int arg)
	{
		android.os.Message msg = handler.obtainMessage();
		msg.arg1 = arg;
		handler.sendMessage(msg);
	}

	private boolean JudgeNetwork()
	{
		// Stores the result in the shared flag ObviDor_2.StateJudge.no_network, which is set to
		// true exactly when this returns false.
		ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable() || !networkinfo.isConnected())
		{
			ObviDor_2.StateJudge.no_network = true;
			return false;
		}
		ObviDor_2.StateJudge.no_network = false;
		return true;
	}

	private void xmlparser()
	{
		HttpURLConnection conn = null;
		try
		{
			String index_url = "http://wallpapers.example/feed/index1.xml";

			Log.v(TAG, "index_url = " + index_url);

			URL imageUrl = new URL(index_url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			// Wait at most 6 seconds for the connection, and as long for each read.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);

			// Only a 200 response is parsed; any other code, or an exception, leaves
			// CategoryActivity01.pinfolist as it was.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				System.out.println(conn.getContentLength());
				InputStream input = conn.getInputStream();
				MySAXParser saxParser = new MySAXParser();
				saxParser.parse(input);
				// The parsed list replaces the shared pinfolist that the handler reads on
				// PARSER_FINISH.
				CategoryActivity01.pinfolist = saxParser.getResult();
				Log.v(TAG, "" + CategoryActivity01.pinfolist.size());
				input.close();
			}
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also after a failed fetch or parse, which leave the stream open
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	 private class MoreButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Each click starts a new task, since an AsyncTask instance can be executed only once.
			new ImageLoadTask().execute();
		}
	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// This runs on a worker thread, so the network check and the fetch stay off the UI
			// thread; messages carry each step back to it.
			if (JudgeNetwork())
			{
				Log.v(TAG, "info_list.list.size() = " + CategoryActivity01.info_list.list.size());
				// The feed is fetched only while the shared list is still empty. PARSER_START is
				// queued first, so the progress view shows during the fetch and comes before the
				// later PARSER_FINISH.
				if (CategoryActivity01.info_list.list.size() == 0)
				{
					sendMessge(PARSER_START);
					xmlparser();
				}
			}
			else
			{
				sendMessge(NO_NETWORK);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// This is sent once after every run, also when there is no network, the fetch failed
			// or the list was already loaded, so the handler decides from pinfolist alone.
			sendMessge(PARSER_FINISH);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}

}
