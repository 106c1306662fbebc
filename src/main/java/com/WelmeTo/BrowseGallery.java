/*
 * Shows the pictures found in the ObviDor_2.SM_Dir folder as a MyGallery of reflected images and
 * lets the user step through them, open the same-named file from ObviDor_2.Large_Dir in
 * SeeActivity, delete both copies, or make one the wallpaper. The selection listener keeps
 * image_name pointing at the chosen file, and the delete, double-tap and wallpaper paths all act
 * on that name. After a delete the folder is listed again and the adapter refreshed; an empty
 * folder turns the picture buttons off. The wallpaper is decoded and set on a worker thread whose
 * result reaches the UI thread through the static handler.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MyGallery.MyGallery;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BrowseGallery extends Activity{
	
	private String TAG = "BrowseGallery";
	/**
	 * Chunk length used by getBytesbyIn() for each read from a file stream.
	 */
	private int size = ObviDor_2.Image.ByteSize;
	private Button set_btn = null;
	private Button delete_btn = null;
	private Button original_btn = null;
	private Button pre_btn = null;
	private Button next_btn = null;
	private MyGallery myGallery;
	private MyAdapter_2 adapter;
	protected static Handler handler;
	private AdView adView;
	/**
	 * Shown while the worker thread started in setWallpaperFun() runs, and dismissed by that
	 * thread when it ends.
	 */
	private ProgressDialog setProcDialog = null;
	
	/**
	 * Written by setScaledWallpaper() just before it posts to handler, so the toast reports the
	 * size that was requested.
	 */
	private int iWallWidth = 0;
	private int iWallHeight = 0;
	/**
	 * Passed to SeeActivity with each open; nothing in this file changes it from true.
	 */
	private boolean iflocal = true;
	
	private int start;
	private int end;
	/**
	 * Time in milliseconds of the click that opened the current double-click window; 0 means none
	 * yet.
	 */
	private long click = 0;
	/**
	 * Selection to restore, seeded from the intent and refreshed on each selection and delete.
	 */
	private int myposition = 0;
	/**
	 * Index the previous and next buttons step from, updated on every selection.
	 */
	private int getposition = 0;
	/**
	 * Listing of ObviDor_2.SM_Dir, reread after each delete; gallery position p shows
	 * smfiles[length - 1 - p].
	 */
	private File[] smfiles;
	/**
	 * Name of the chosen file, shared by its SM_Dir and Large_Dir copies.
	 */
	private String image_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brower);
		// Gallery position to open at; 0 when the caller passes none.
		myposition = getIntent().getIntExtra("position",0);
		
		// init() must run before noImageSet() below, which uses the buttons it looks up.
		init();
				
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		if (adView != null) {
			LinearLayout layout = findViewById(R.id.adlayout);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
		// The file list has to be read before the adapter is attached, since getCount() and
		// getView() index into it.
		smfiles = getSMPath(); 
		adapter = new MyAdapter_2();
		myGallery = findViewById(R.id.gallery);
		myGallery.setFadingEdgeLength(0);
		// A negative spacing makes neighbouring items overlap by 100 pixels.
		myGallery.setSpacing(-100);
		myGallery.setAdapter(adapter);
		myGallery.setSelection(myposition);
		
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				// Stored so the previous and next buttons step from an item reached by swiping as
				// well.
				getposition = position;
				// With 5 files, position 0 gives index 4 and position 4 gives index 0; a result
				// below zero, from a position past the end, is held at 0.
				int number = smfiles.length - position - 1;
				if(number<=0)
				{
					number=0;
				}				
				image_name = smfiles[number].getName();
				myposition = position;
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});

		myGallery.setOnItemClickListener(new MyDoubleClick());
		myGallery.setOnItemLongClickListener(new MyItemLongClickListener());
		
		// With nothing saved, the buttons that need a picture are turned off, as after the last
		// delete.
		if(smfiles.length <=0)
		{
			noImageSet();
		}
		
		// Posted from the wallpaper worker thread so the toast shows on the UI thread; it reads
		// the size stored by setScaledWallpaper(). A message whose what is not 0 tells of a failure.
		handler = new Handler()
		{
				public void handleMessage(Message msg)
				{
					String str = msg.what != 0 ? getResources().getString(R.string.setwall_fail)
					: getResources().getString(R.string.txt_set_success) + "\n"+iWallWidth+ " * "
					+iWallHeight;
					Toast.makeText(BrowseGallery.this,
					str,Toast.LENGTH_LONG).show();
				}
			};

		}
	
	/**
	 * The pressed position arg2 is not read; the delete acts on image_name, set by the last
	 * selection.
	 */
	class MyItemLongClickListener implements AdapterView.OnItemLongClickListener{
					
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {	
			new AlertDialog.Builder(BrowseGallery.this)
			.setTitle(getResources().getString(R.string.notice))
			.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
					getResources().getString(R.string.delimg)).setPositiveButton(
					getResources().getString(R.string.txt_yes),
					new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int which)
						{
							deletefile();
							// The list is reread before notifyDataSetChanged() so getCount() sees
							// the new length; image_name is then recomputed from the gallery's
							// current selection so a later action does not use the deleted name.
							smfiles = getSMPath(); 
							adapter.notifyDataSetChanged();
							if(smfiles.length <=0)
							{
								noImageSet();
							}
							else
							{
								myposition = myGallery.getSelectedItemPosition();
								int number = smfiles.length - myposition - 1;
								if(number<=0)
								{
									number=0;
								}				
								image_name = smfiles[number].getName();								
								System.out.println(image_name);
							}						
						}
					}).setNegativeButton(getResources().getString(R.string.txt_no),
					new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
			// Returning false reports the long press as not consumed.
			return false;
		}
	}
	
	/**
	 * Opens the full picture only on a second click within 500 ms of the first; a slower click
	 * just restarts the window.
	 */
	class MyDoubleClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Example: a click at 1000 ms stores 1000; one at 1300 is 300 ms later, so it opens
			// the picture; one at 1600 would instead become the new start.
			long temp = System.currentTimeMillis();		
			if(click==0||temp-click>=500)
			{
				click=temp;
			}
			else				
			{
				// Only the Large_Dir copy is opened; when it is absent a short toast says so.
				File file = new File(ObviDor_2.Large_Dir+image_name);
				if(file.exists())
				{
					Intent intent = new Intent().setClass(BrowseGallery.this, SeeActivity.class);
					intent.putExtra("iflocal",iflocal);
					intent.putExtra("image_name", image_name);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(BrowseGallery.this, R.string.no_largeimg, Toast.LENGTH_SHORT).show();
				}					
			}			
		}
	}
	
	/**
	 * Entries come in the order listFiles() gives, and that order decides which file each gallery
	 * position shows.
	 */
	private File[] getSMPath()
	{
		File file = new File(ObviDor_2.SM_Dir);
		File[] files = file.listFiles();
		// listFiles() gives null when the folder is missing
		return files != null ? files : new File[0];
	}
	
	/**
	 * Removes the file named image_name from both folders; a copy that is already gone is skipped.
	 */
	private void deletefile()
	{
		File file1 = new File(ObviDor_2.SM_Dir+image_name);
		if(file1.exists())
		{
			file1.delete();
		}
		File file2 = new File(ObviDor_2.Large_Dir+image_name);
		if(file2.exists())
		{
			file2.delete();
		}
	}

	private void init() {
		set_btn = findViewById(R.id.set_btn);
		delete_btn = findViewById(R.id.delete_btn);
		original_btn = findViewById(R.id.original_brower);
		pre_btn = findViewById(R.id.brower_previous);
		next_btn = findViewById(R.id.brower_next);
		
		// The three action buttons share the screen width equally, e.g. 480 gives 160 each; the
		// cast drops any fraction.
		int width = (int) (ObviDor_2.SCREEN.width / 3.0);
		set_btn.setWidth(width);
		delete_btn.setWidth(width);
		original_btn.setWidth(width);
		
		set_btn.setOnClickListener(new SetButtonListener());
		delete_btn.setOnClickListener(new DeleteButtonListener());
		original_btn.setOnClickListener(new OriginalButtonListener());
		pre_btn.setOnClickListener(new PreButtonListener());
		next_btn.setOnClickListener(new NextButtonListener());
		findViewById(R.id.more_btn).setOnClickListener(new MoreButtonListener());

	}
	
	/**
	 * Asks for confirmation before starting the wallpaper work; No closes the dialog without
	 * action.
	 */
	private class SetButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(BrowseGallery.this)
			.setTitle(getResources().getString(R.string.notice))
			.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
					getResources().getString(R.string.setwpmsg)).setPositiveButton(
					getResources().getString(R.string.txt_yes),
					new DialogInterface.OnClickListener()
					{
				
				public void onClick(DialogInterface dialog, int which)
						{
							setWallpaperFun();									
						}
					})

					.setNegativeButton(getResources().getString(R.string.txt_no),
							new DialogInterface.OnClickListener()
							{
						
						public void onClick(DialogInterface dialog, int which)
								{
								}
							}).show();

}
}
	
	private class DeleteButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(BrowseGallery.this)
			.setTitle(getResources().getString(R.string.notice))
			.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
					getResources().getString(R.string.delimg)).setPositiveButton(
					getResources().getString(R.string.txt_yes),
					new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int which)
						{
							// Same steps as the long-press delete above.
							deletefile();
							smfiles = getSMPath(); 
							adapter.notifyDataSetChanged();
							if(smfiles.length <=0)
							{
								noImageSet();
							}
							else
							{
								myposition = myGallery.getSelectedItemPosition();
								int number = smfiles.length - myposition - 1;
								if(number<=0)
								{
									number=0;
								}				
								image_name = smfiles[number].getName();								
								System.out.println(image_name);
							}						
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
	private class MoreButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				// finish() closes the browser, so going back from LVCategoryActivity does not
				// return here.
				Intent intent = new Intent().setClass(BrowseGallery.this, LVCategoryActivity.class);
				startActivity(intent);
				finish();
		}

	}
	
	private class OriginalButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				// Reads the gallery's own selection rather than getposition, and refreshes
				// image_name and myposition from it before looking for the Large_Dir copy.
				int position = myGallery.getSelectedItemPosition();
				Log.v(TAG, "position = "+position);
				int number = smfiles.length - position - 1;
				if(number<=0)
				{
					number=0;
				}				
				image_name = smfiles[number].getName();
				myposition = position;
				
				File file = new File(ObviDor_2.Large_Dir+image_name);
				if(file.exists())
				{
						Intent intent = new Intent().setClass(BrowseGallery.this, SeeActivity.class);
						intent.putExtra("iflocal",iflocal);
						intent.putExtra("image_name", image_name);
						startActivity(intent);
				}
				else
				{
					Toast.makeText(BrowseGallery.this, R.string.no_largeimg, Toast.LENGTH_SHORT).show();
				}
		}

	}
	
	private class NextButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// At the last position a toast is shown and the selection stays; otherwise
			// setSelection() moves one step, e.g. from 2 to 3 of 5.
			if (getposition == smfiles.length - 1)
				Toast.makeText(BrowseGallery.this, R.string.txt_lastimage_reached,
						Toast.LENGTH_LONG).show();
			else {
				getposition++;
				myGallery.setSelection(getposition);
			}
		}

	}
	
	private class PreButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Mirrors the next button, stopping at position 0.
			if (getposition == 0)
				Toast.makeText(BrowseGallery.this, R.string.txt_firstimage_reached,
						Toast.LENGTH_LONG).show();
			else {
				getposition--;
				myGallery.setSelection(getposition);
			}
		}

	}
	
	 public void setWallpaperFun() {    
		 // The final true makes the dialog indeterminate, as decoding reports no progress.
		 setProcDialog = ProgressDialog
			.show(
					this,
					getResources()
							.getString(
									R.string.txt_setWall_title),
					getResources()
							.getString(
									R.string.txt_setWall_body),
					true);
		// Decoding and scaling a full picture runs off the UI thread; this thread dismisses the
		// dialog once setScaledWallpaper() returns, on success or failure.
		new Thread( new Runnable(){
			public void run() {
				setScaledWallpaper();
				setProcDialog.dismiss();
			}
		}).start();	
}
	private void setScaledWallpaper()
	{	
		// Target size: twice the screen width times density, truncated, by the screen height times
		// density, rounded. Example: width 320, height 480, density 1.5 give 960 by 720 (720.5 cut
		// to 720).
		int width = (int) ((ObviDor_2.SCREEN.width)*(ObviDor_2.SCREEN.density)*(2.0));
		int height = (int) (ObviDor_2.SCREEN.height*(ObviDor_2.SCREEN.density) + 0.5);
		File lg_file = new File(ObviDor_2.Large_Dir+image_name);
		File sm_file = new File(ObviDor_2.SM_Dir+image_name);
		boolean set = false;
		try 
		{
			FileInputStream input;
			// Prefers the Large_Dir copy and falls back to the SM_Dir one; if neither exists the
			// FileNotFoundException is caught and the finally block reports failure.
			if(lg_file.exists())
			{
				input = new FileInputStream(lg_file);
			}
			else
			{
				input = new FileInputStream(sm_file);
			}
			
			byte[] bfromin;
			try
			{
				bfromin = getBytesbyIn(input);
			}
			finally
			{
				// The stream is closed even when reading throws.
				input.close();
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(bfromin, 0, bfromin.length);
			// A file that is not a picture sets nothing.
			if (bitmap == null)
			{
				return;
			}
			// The aspect ratio is not kept: the picture is stretched to exactly width by height,
			// with filtering.
			Bitmap mbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			setWallpaper(mbitmap);
			// set becomes true only after setWallpaper() returns without throwing.
			set = true;
			// Both bitmaps are recycled once setWallpaper() has returned, freeing their pixel
			// memory at once.
			if (bitmap!=null && !bitmap.isRecycled()){ 
				bitmap.recycle(); 
				bitmap = null; 
				} 
			if (mbitmap!=null && !mbitmap.isRecycled()){ 
				mbitmap.recycle(); 
				mbitmap = null; 
				} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{	
			// The finally block runs on every path, so the size is stored and the message is
			// posted even after a caught exception; it says whether the wallpaper was set.
			iWallWidth = width;
			iWallHeight = height;
			handler.sendEmptyMessage(set ? 0 : 1);
		}
    	
	}	
	/**
	 * Reads the stream to its end in chunks of size bytes and returns everything read as one
	 * array.
	 */
	private byte[] getBytesbyIn(FileInputStream input) throws IOException
	{
		ByteArrayOutputStream boutput = new ByteArrayOutputStream(); 
		byte[] b = new byte[size];   
		int len = 0;
		while( (len = input.read(b,0,size)) != -1)
		{
			boutput.write(b, 0, len); 
		}
		byte[] bytes = boutput.toByteArray(); 
		boutput.close();
		return bytes;
	}
	
	private void noImageSet()
	{
		// These buttons stay visible but stop taking clicks; the previous and next buttons are
		// removed from the layout instead.
		Toast.makeText(BrowseGallery.this, R.string.no_resource, Toast.LENGTH_SHORT).show();
		set_btn.setClickable(false);
		original_btn.setClickable(false);
		delete_btn.setClickable(false);
		next_btn.setVisibility(View.GONE);
		pre_btn.setVisibility(View.GONE);
	}
	
	/**
	 * Back closes the activity and reports the key as handled; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();  
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
		
	}
	
    /**
     * The whole file is decoded at full size, then scaled to a fixed 320x200 without filtering.
     * A file that is not a picture gives null.
     */
    private Bitmap getBitmap(String filepath){
    	File file = new File(filepath);
		Bitmap bitmap = null;
		try (FileInputStream input = new FileInputStream(file)) {
			byte[] bfromin = getBytesbyIn(input);  
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeByteArray(bfromin, 0, bfromin.length,options);
			if (bitmap != null)
				bitmap = Bitmap.createScaledBitmap(bitmap, 320, 200, false); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
    	return bitmap;	
    }
    
    /**
     * Builds a copy of the picture with its lower third mirrored beneath it after a 4-pixel gap.
     * Example: for 320x200 the slice starts at row 133 and is 66 rows tall, the result is 320x266,
     * and the mirror is drawn from row 204.
     */
    private Bitmap getBitmapWithReflection(Bitmap originalImage) {  
    	  int reflectionGap = 4;  
    	   
    	  int width = originalImage.getWidth();  
    	  int height = originalImage.getHeight();  
    	  System.out.println(width+" "+height);
    	  Matrix matrix = new Matrix();  
    	  // Scaling y by -1 flips the slice upside down.
    	  matrix.preScale(1, -1);  
    	   
    	  Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,  
    	                                               height * 2 / 3, width, height / 3,  
    	                                               matrix, false);  
    	 
    	  Bitmap bitmapWithReflection = Bitmap.createBitmap(width,  
    	                                                    height/ 3 + height , Bitmap.Config.ARGB_8888);  
    	  Canvas canvas = new Canvas(bitmapWithReflection);  
    	  canvas.drawBitmap(originalImage, 0, 0, null);  
    	  canvas.drawBitmap(reflectionImage,0,height+reflectionGap,null);  
    	  Paint paint = new Paint();  
    	  paint.setAntiAlias(false); 
    	  LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,  
    	                                             bitmapWithReflection.getHeight()+reflectionGap,   
    	                                             0x70ffffff, 0x00ffffff,   
    	                                             Shader.TileMode.MIRROR);  
    	  paint.setShader(shader);  
    	  // DST_IN keeps what is already drawn but multiplies its alpha by the gradient's, so the
    	  // mirrored part fades from alpha 0x70 to fully transparent while the area above height
    	  // is untouched.
    	  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
    	  canvas.drawRect(0, height, width,   
    	                  bitmapWithReflection.getHeight()+reflectionGap, paint);
    	  // Only the slice is recycled here; the caller still owns originalImage and the returned
    	  // bitmap.
    	  if (reflectionImage!=null && !reflectionImage.isRecycled()){ 
    		  reflectionImage.recycle(); 
    		  reflectionImage = null; 
    		  } 
    	  	
    	  return bitmapWithReflection;  
    }  
    
    /**
     * Feeds MyGallery one ImageView per file in smfiles, building each image anew from its file on
     * every call.
     */
    public class MyAdapter_2 extends BaseAdapter
    {
		 int mGalleryItemBackground;
		 private int mwidth;
		 private int mheight;
		 
		/**
		 * Reads the current smfiles, so after a new listing notifyDataSetChanged() is enough to
		 * update the count.
		 */
		public int getCount()
		 {
			 return smfiles.length;
		 }
	
		 public Object getItem(int position)
		 {
			 return position;
		 }
	
		 public long getItemId(int position)
		 {
			 return position;
		 }	 
		 
		 /**
		  * Picks the cell width from ObviDor_2.SCREEN.sizeflags and derives the height at a
		  * 960:800 ratio, e.g. 460 gives 552 and 620 gives 744; an unlisted value keeps the
		  * previous width, 0 at first.
		  */
		 public void setLayoutParams()
		 {
			 int sizeflags = ObviDor_2.SCREEN.sizeflags;
				switch(sizeflags)
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						mwidth = 300;		
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						mwidth = 460;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						mwidth = 620;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						mwidth = 620;
						break;	
				}
				mheight = mwidth*960/800;
		 }
		
		 public View getView(int position, View convertView, ViewGroup parent)
		 {   
			 // Recomputed on each call so every cell gets the current size.
			 setLayoutParams();
			 View returnView = null;		 
				
			 // gallery positions run in reverse file order
			 int number = smfiles.length - position - 1;
			 if(number<=0)
			 {
				 number=0;
			 }
			 File file = smfiles[number];
			 if(file.exists())
			 {
				// convertView is not reused; each call decodes the file again and makes a new
				// ImageView.
				Bitmap bitmap = getBitmap(file.getAbsoluteFile().toString());
				// A thumbnail that is not a picture leaves its cell empty.
				Bitmap reflectBitmap = bitmap == null ? null : getBitmapWithReflection(bitmap); 
				ImageView tmp_iv = new ImageView(BrowseGallery.this); 
				tmp_iv.setImageBitmap(reflectBitmap); 
				tmp_iv.setLayoutParams(new Gallery.LayoutParams(mwidth, mheight));
				// The 320x200 source is recycled after the reflected copy is made; the view keeps
				// only the reflected bitmap.
				if (bitmap!=null && !bitmap.isRecycled()){ 
					bitmap.recycle(); 
					bitmap = null; 
					} 
				returnView = tmp_iv;			 	 
		
			 }			 
			 return returnView;
			
		 }

	
		 /**
		  * Halves the scale for each step away from the centre: offset 0 gives 1, 1 gives 0.5, 2
		  * gives 0.25.
		  */
		 public float getScale(boolean focused, int offset)
			{				
				return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
			}
    }
}
