/*
 * Shows the picture file named by the "filepath" intent extra, lets the user drag it around, set
 * it as the wallpaper, or fetch an online category list and open LVCategoryActivity with it.
 * onCreate reads the path, then init wires the buttons and decodes the image with a sample size
 * chosen by setLayoutParams. The set button confirms with a dialog, then a worker thread decodes,
 * scales and applies the wallpaper. The more button runs ImageLoadTask, which checks the network
 * and parses the XML list only when the shared list in CategoryActivity01 is empty. Background
 * steps report through sendMessge, whose arg1 codes the handler turns into toasts, progress
 * changes or navigation on the main thread.
 */
package com.drabetro.mt3dNature.ZipWay;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WelmeTo.LVCategoryActivity;
import com.MySAXParser.MySAXParser;
import com.drabetro.mt3dNature.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SeeActivity01 extends Activity {
	/**
	 * Codes carried in Message.arg1 by sendMessge and switched on in handler; they need to stay
	 * distinct.
	 */
	public static final int SET_WALL = 1;
	public static final int NO_NETWORK = 2;
	public static final int NO_SAVED = 3;
	public static final int PARSER_START = 4;
	public static final int PARSER_FINISH = 5;
	public static final int SETWALL_FAILED = 6;

	private ImageView imageview;
	private Bitmap bitmap;

	private String filepath;
	private float iLastX;
	private float iLastY;
	private File file;
	/**
	 * Null until the first move event, which picMove uses to mean there is no earlier point to
	 * measure from.
	 */
	private Long lLastTime = null;
	private ProgressDialog setProcDialog = null;
	/**
	 * Written in the finally block of setScaledWallpaper before the result message is posted, and
	 * read by the handler for the SET_WALL toast.
	 */
	private int iWallWidth = 0;
	private int iWallHeight = 0;
	private Button set_btn;
	private Button more_btn;
	private ProgressBar progressBar;
	private TextView txtProgress;
	/**
	 * Stays 0 if sizeflags matches none of the four cases; BitmapFactory treats values below 1 as
	 * 1, so the image then decodes at full size.
	 */
	private int samplesize;
	private String TAG = "SeeActivity01";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymain01);

		// The extra is required: with no "filepath" the File constructor gets null and throws.
		filepath = getIntent().getStringExtra("filepath");
		file = new File(filepath);

		init();
	}

	private void init() {
		// Must run before setImageLayout, because it sets samplesize, which that decode reads.
		setLayoutParams();

		set_btn = findViewById(R.id.set_btn01);
		more_btn = findViewById(R.id.more_btn01);
		set_btn.setOnClickListener(new SetButtonListener());
		more_btn.setOnClickListener(new MoreButtonListener());

		imageview = findViewById(R.id.see_image);
		progressBar = findViewById(R.id.img_progressbar);
		txtProgress = findViewById(R.id.txt_progress);

		// The progress views stay hidden until a PARSER_START message arrives.
		dismissProgress();

		setImageLayout();
	}

	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
		txtProgress.setText("0%");
	}

	private class SetButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the positive button starts setWallpaperFun; the negative one just closes the
			// dialog.
			new AlertDialog.Builder(SeeActivity01.this)
					.setTitle(
							getResources().getString(
									R.string.notice))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							getResources().getString(
									R.string.setwpmsg))
					.setPositiveButton(
							getResources().getString(
									R.string.txt_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setWallpaperFun();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.txt_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}

	private class MoreButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A fresh task on each click, since one AsyncTask instance can execute only once.
			new ImageLoadTask().execute();
		}
	}

	private void setImageLayout() {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			// With samplesize 2, a 1920 x 1080 file decodes to a 960 x 540 bitmap.
			opt.inSampleSize = samplesize;

			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, opt);

			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing or unreadable file shows nothing.
		if (bitmap == null)
			return;
		Log.v(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
		Log.v(TAG, "bitmap.getHeight() = " + bitmap.getHeight());

		imageview.setImageBitmap(bitmap);
	}

	/** 根据触碰的点显示 */
	@Override
	public boolean onTouchEvent(MotionEvent mtMotionEven) {

		float x;
		float y;

		x = mtMotionEven.getX();
		y = mtMotionEven.getY();

		try {
			switch (mtMotionEven.getAction()) {

			case MotionEvent.ACTION_MOVE:
				picMove(x, y);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 图片移动
	private void picMove(float x, float y) {
		// Scale from finger movement to scroll distance; 1 moves the image pixel for pixel.
		float fv = 1;

		Calendar calendar = Calendar.getInstance();
		Date nowTime = calendar.getTime();
		Long lTime = nowTime.getTime();
		// A move within 200 ms of the last one continues the drag; after a longer pause the point
		// only becomes the new anchor and nothing scrolls.
		if (lLastTime != null && lTime - lLastTime <= 200) {
			int sx, sy;
			float fx, fy;

			// Negated because scrollBy moves the view's viewport: dragging right from x 100 to 130
			// gives fx = -30, scrollBy(-30, 0), and the image follows the finger.
			fx = -(x - iLastX);
			fy = -(y - iLastY);
			iLastX = x;
			iLastY = y;
			lLastTime = lTime;

			sx = (int) (fv * fx);
			sy = (int) (fv * fy);
			// A jump over 50 px on either axis is dropped, but the anchor was already updated, so
			// the next small move continues from the new point.
			if (sx <= 50 && sx >= -50 && sy <= 50 && sy >= -50)
				imageview.scrollBy(sx, sy);
		} else {
			lLastTime = lTime;
			iLastX = x;
			iLastY = y;
		}
	}

	private void setScaledWallpaper() {
		FileInputStream fIn = null;

		int width;
		int height;

		// Width is doubled while height is only rounded: width 480, height 800, density 1.5 gives
		// 1440 by 1200 (1200.5 truncated).
		width = (int) (ObviDor_2.SCREEN.width
				* ObviDor_2.SCREEN.density * 2.0);
		height = (int) (ObviDor_2.SCREEN.height
				* ObviDor_2.SCREEN.density + 0.5);

		boolean set = false;
		try {
			fIn = new FileInputStream(file);
			// Decoded at full resolution, unlike the sampled preview, before scaling to the
			// wallpaper size.
			Bitmap bitmap = BitmapFactory.decodeStream(fIn);
			fIn.close();
			// A file that is not a picture sets nothing.
			if (bitmap == null)
				return;
			Bitmap bitmapTmp = Bitmap.createScaledBitmap(bitmap, width, height,
					true);

			setWallpaper(bitmapTmp);
			set = true;

			// Both bitmaps are released once the wallpaper has been set, since they are not used
			// after this.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			if (bitmapTmp != null && !bitmapTmp.isRecycled()) {
				bitmapTmp.recycle();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This block runs on every path, so the size is recorded and a message is posted
			// whether or not decoding succeeded; SET_WALL only when the wallpaper was set.
			iWallWidth = width;
			iWallHeight = height;
			sendMessge(set ? SET_WALL : SETWALL_FAILED);
		}
	}

	/* 设为壁纸 */
	public void setWallpaperFun() {
		// Indeterminate dialog shown on the UI thread; the worker below closes it once
		// setScaledWallpaper returns.
		setProcDialog = ProgressDialog
				.show(SeeActivity01.this,
						getResources().getString(
								R.string.txt_setWall_title),
						getResources().getString(
								R.string.txt_setWall_body), true);
		// Decoding, scaling and setting the wallpaper run off the UI thread; the result comes back
		// as a handler message.
		new Thread(new Runnable() {
			public void run() {
				setScaledWallpaper();
				setProcDialog.dismiss();
			}
		}).start();
    }
	
	public void setLayoutParams() {
    	// 根据机型设置相关参数
    	int flag = ObviDor_2.SCREEN.sizeflags;
    	System.out.println(flag);
    	
    	// Small and normal screens decode the preview at half width and height; large and xlarge
    	// at full size.
    	switch (flag) 
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			samplesize = 2;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			samplesize= 2;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			samplesize= 1;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			samplesize= 1;
			break;
		}
    }
	
	/**
	 * Besides returning the result, it records it in the shared ObviDor_2.StateJudge.no_network
	 * flag.
	 */
	private boolean JudgeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so that is checked
		// first.
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
			ObviDor_2.StateJudge.no_network = true;
			return false;
		} else {
			ObviDor_2.StateJudge.no_network = false;
			return true;
		}
	}
	
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the AsyncTask's background thread; each sendMessge call here is handled
			// later on the main thread.
			if (JudgeNetwork()) {
				Log.v(TAG, "info_list.list.size() = "
						+ CategoryActivity01.info_list.list.size());
				// An already loaded list skips the download, and PARSER_FINISH then works with the
				// existing pinfolist.
				if (CategoryActivity01.info_list.list.size() == 0) {
					sendMessge(PARSER_START);
					xmlparser();
				}
			} else {
				sendMessge(NO_NETWORK);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Posted after every run, also after NO_NETWORK, so the progress views are always
			// hidden and the list is checked.
			sendMessge(PARSER_FINISH);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void xmlparser() {
		HttpURLConnection conn = null;
		try {
			String index_url = "http://www.sample-server.example/wallpaperhz/index1.xml";
			Log.v(TAG, "index_url = " + index_url);

			URL url = new URL(index_url);
			conn = (HttpURLConnection) url.openConnection();
			// 6000 ms at most for connecting, and as long for each read of the response.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);

			// Any other status leaves pinfolist as it was, so PARSER_FINISH sees the earlier
			// contents.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println(conn.getContentLength());
				InputStream inStream = conn.getInputStream();

				MySAXParser myxmlparser = new MySAXParser();
				myxmlparser.parse(inStream);
				// No message is sent here. onPostExecute posts PARSER_FINISH afterwards,
				// once, whether or not this worked.
				CategoryActivity01.pinfolist = myxmlparser.getResult();
				Log.v(TAG, ""+CategoryActivity01.pinfolist.size());

				inStream.close();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also after a failed fetch or parse, which leave the stream open
			if (conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Usable from any thread; messages run one at a time, in order, on the handler's thread.
	 */
	private void sendMessge(int arg) {
		Message msg = handler.obtainMessage();
		msg.arg1 = arg;
		handler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it binds to the main
	 * thread's looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case SET_WALL:
				String strShow = getResources().getString(
						R.string.txt_set_success)
						+ "\n" + iWallWidth + " * " + iWallHeight;

				Toast.makeText(SeeActivity01.this, strShow,
						Toast.LENGTH_LONG).show();
				break;
			case SETWALL_FAILED:
				Toast.makeText(SeeActivity01.this, R.string.setwall_fail,
						Toast.LENGTH_LONG).show();
				break;
			case NO_NETWORK:
				Toast.makeText(SeeActivity01.this, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;
			case NO_SAVED:
				Toast.makeText(SeeActivity01.this, R.string.txt_no_saved,
						Toast.LENGTH_SHORT).show();
				break;
			case PARSER_START:
				showProgress();
				break;
			case PARSER_FINISH:
				dismissProgress();
				// An empty list gives the no_network toast, also when the network was up but the
				// fetch or parse returned nothing.
				if (CategoryActivity01.pinfolist.size()> 0) {
					Intent intent = new Intent().setClass(
							SeeActivity01.this,
							LVCategoryActivity.class);
					// The parsed list is stored in the shared info_list before it goes into the
					// intent, so later ImageLoadTask runs find it non-empty and skip the download.
					CategoryActivity01.info_list.setList(CategoryActivity01.pinfolist);
					intent.putExtra("info_list", CategoryActivity01.info_list);
					SeeActivity01.this.startActivity(intent);
					SeeActivity01.this.overridePendingTransition(
							android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					Toast.makeText(SeeActivity01.this,
							R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};
}
