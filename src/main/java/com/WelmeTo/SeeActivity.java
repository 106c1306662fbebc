/*
 * Shows one large picture, read from a file under ObviDor_2.Large_Dir when the intent extra
 * "iflocal" is true and otherwise fetched from image_url through AsyncGetBmp, and lets the user
 * drag it, pinch-zoom it or twist-rotate it through a touch matrix. It can also set the picture as
 * wallpaper or save it with a thumbnail. Slow work runs on plain threads, which report back by
 * posting a Message whose arg1 holds one of the code constants; handler turns each code into a
 * toast or an image layout on the UI thread. The bitmap field is shared by display, wallpaper and
 * save, and init must run before any loading because the progress views it finds are used right
 * away.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.GetUrlPicture.AsyncGetBmp;
import com.GetUrlPicture.GetUrlPicture;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements OnTouchListener so that onTouch receives the events of the image view that init
 * registers.
 */
public class SeeActivity extends Activity implements View.OnTouchListener {
 	/**
 	 * Codes carried in Message.arg1 to handler; they must stay distinct because handler switches
 	 * on them, and SHOW_PROCESS refreshes the percent text.
 	 */
 	public final static int SET_WALL = 0;
 	public final static int SAVE_IMG = 1;
 	public final static int LOAD_IMG = 2;
 	public final static int IS_SAVED = 3;
 	public final static int SETWALL_FAILED = 4;
 	public final static int SAVE_FAILED = 5;
 	public final static int SHOW_PROCESS = 12345;
 	private ProgressBar progressBar;// 进度条
    private TextView txtProgress;// 百分比
    private String image_path;
 	private String image_name;
 	private String dirpath;
 	private String image_url;
 	private String foldername;
 	private String set_string;
 	private ImageView imageview;
 	private RadioButton rotate_btn,zoom_btn;
 	private RadioGroup radiogroup;
 	/**
 	 * Chunk size for reading a local file in getBytesbyIn; it must be positive, since a read of
 	 * length 0 returns 0 and that loop would never end.
 	 */
 	private int size=ObviDor_2.Image.ByteSize;
 	private boolean iflocal;
 	private ProgressDialog setProcDialog = null;
 	private ProgressDialog loaddialog = null;
 	/**
 	 * Stays null when the file can't be decoded or the download fails; setImageLayout,
 	 * setScaledWallpaper and saveImage each check for that.
 	 */
 	private Bitmap bitmap=null;
 	private AdView adView;
 	/**
 	 * True while the zoom radio button is checked; in ZOOM mode a two-finger move then scales, and
 	 * when it is false the move rotates.
 	 */
 	private boolean iszoom=true;
 	private static String TAG="Touch";
 	private static int NONE = 0;  
 	   private static int DRAG = 1;   //拖动  
 	   private static int ZOOM = 2;  //缩放  
 	   /**
 	    * Touch state: DRAG after the first finger goes down, ZOOM once a second finger lands more
 	    * than 10 px away, NONE after any finger lifts.
 	    */
 	   int mode = NONE;  
 	   /**
 	    * savedMatrix is the snapshot taken when a gesture starts, and each move rebuilds matrix
 	    * from it, so per-event changes never pile up.
 	    */
 	   Matrix matrix = new Matrix();  
 	   Matrix savedMatrix = new Matrix();  
 	   /**
 	    * start is the first finger's down point; mid, the midpoint of the two fingers, is the
 	    * pivot for scaling.
 	    */
 	   PointF start = new PointF();  
 	   PointF mid = new PointF(); 
 	   /**
 	    * Finger spacing and direction taken when the second finger went down, the base for later
 	    * scale and turn.
 	    */
 	   float oldDist = 1f; 
 	   float oldAngle=0;
 	 private GetUrlPicture gup=new GetUrlPicture();
 	 private AsyncGetBmp asyncgb=new AsyncGetBmp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_picture);
		//广告
		adView = new AdView(this,AdSize.BANNER, "YOUR_AD_UNIT_ID");
		if (adView != null) {
			LinearLayout adsLayout = findViewById(R.id.adslayout);
			adsLayout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
		// Views must be found before showimg or loadUrlImag touch the progress bar and image view.
		init();
		Intent getintent=this.getIntent();
		// A missing extra reads as false, which takes the download path.
		iflocal=getintent.getBooleanExtra("iflocal", false);
		
		if (iflocal==true) {
			image_name=getintent.getStringExtra("image_name");//本地文件名
			showimg();
		}
		else {
			image_name=getintent.getStringExtra("image_name");
			image_url=getintent.getStringExtra("image_url");
			foldername=getintent.getStringExtra("foldername");//网络文件主文件
			// Example: foldername "sea" and image_name "a.jpg" give Large_Dir + "sea-a.jpg", the
			// same path that saveImage writes for an original, with no random part.
			image_path=ObviDor_2.Large_Dir + foldername + "-"
			+ image_name;
			loadUrlImag();
		}
	}
	/**
	 * Local files are named by image_name alone, without a folder prefix; on a missing or
	 * unreadable file the exceptions are only printed and bitmap keeps its value, so
	 * setImageLayout just hides the progress.
	 */
	private void showimg()
	{
		File file = new File(ObviDor_2.Large_Dir + image_name);
		Log.v(TAG,"showimg() file.getAbsolutePath() = "+file.getAbsolutePath());
		FileInputStream input;
		try {
			input = new FileInputStream(file);
			byte[] bytes = getBytesbyIn(input);
			// decodeByteArray gives null for bytes that are not an image, which leaves bitmap
			// null.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			 if(bitmap ==null)
			 	Log.v(TAG,"bitmap isjnull  ");
			 else
			 	Log.v(TAG,"bitmap is not null  ");
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setImageLayout();
	}
	/**
	 * Reads until read returns -1, adding each chunk, which may be shorter than size. Example:
	 * size 4096 and a 10000-byte file give chunks of 4096, 4096 and 1808, then the end.
	 */
	private byte[] getBytesbyIn(FileInputStream input) throws IOException {
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		int len;
		byte[] b = new byte[size];
		while (true) {
			len = input.read(b, 0, size);
			if (len == -1) {
				break;
			}
			boutput.write(b, 0, len);
		}
		byte[] bytes = boutput.toByteArray();
		boutput.close();
		return bytes;
	}
	
	class ImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			bitmap = gup.geturlbmp(image_url,handler);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loaddialog.dismiss();
				Message msg=handler.obtainMessage();	
				msg.arg1=LOAD_IMG;	
				handler.sendMessage(msg);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showpd();
		}
	}
	/**
	 * Shows the bar and the percent held in the shared ObviDor_2.Image.load_process.
	 */
	private void showpd()
	{
		progressBar.setVisibility(View.VISIBLE);// 设置进度条可见
        txtProgress.setVisibility(View.VISIBLE);// 设置百分比可见
        txtProgress.setText(((int)ObviDor_2.Image.load_process)+ "%");
	}
	private void dismissProgress()
	{
		progressBar.setVisibility(View.GONE);
        txtProgress.setVisibility(View.GONE);
	}
	/**
	 * Resets load_process to 0 so that a new load starts its percent from zero.
	 */
	private void init()
	{
		  radiogroup=findViewById(R.id.radioGroup);
		  radiogroup.setOnCheckedChangeListener(new RadioButtonListener());
		  zoom_btn=findViewById(R.id.radioButton1);
		  rotate_btn=findViewById(R.id.radioButton2);
		progressBar = findViewById(R.id.lg_img_progressbar);
		txtProgress = findViewById(R.id.lg_txt_progress);
		imageview=findViewById(R.id.large_image);
		imageview.setOnTouchListener(this);
		findViewById(R.id.large_set).setOnClickListener(new SetButtonListener());
		findViewById(R.id.large_save).setOnClickListener(new SaveOnClickListener());
		findViewById(R.id.large_change).setOnClickListener(new ChangeOnClickListener());
		ObviDor_2.Image.load_process=0;
	}
	
	/**
	 * Needs the UI thread. The view is sized to the bitmap's pixel dimensions; with no bitmap (a
	 * file that can't be read, or a failed download) it only hides the progress.
	 */
	private void setImageLayout()
	{
		dismissProgress();
		if (bitmap == null)
			return;
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				bitmap.getWidth(), bitmap.getHeight());
		imageview.setLayoutParams(params);// 设置图片大小
		imageview.setImageBitmap(bitmap);
	}
	/**
	 * A non-null result from loadBitmap means the picture was already at hand and is shown at
	 * once; otherwise the callback sets bitmap and lays it out when the load ends.
	 */
	private void loadUrlImag() {//显示网络图片
		showpd();
		Bitmap localImage = asyncgb.loadBitmap(image_path, image_url,handler, new AsyncGetBmp.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap) {
						bitmap = imageBitmap;
						setImageLayout();
					}
				});
		if (localImage != null) {// 启动程序时本机有图片则显示
			bitmap = localImage;
			setImageLayout();
		}
	}
	/**
	 * Created with the activity on the UI thread, so its messages run there; worker threads reach
	 * it through sendMSG.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The code is read from arg1, not from what, and codes not listed are ignored.
			switch (msg.arg1) {
			case LOAD_IMG:
					 setImageLayout();
				break;
			case SHOW_PROCESS:
				txtProgress.setText(((int)ObviDor_2.Image.load_process)+ "%");
				break;
			case SET_WALL:
				// set_string is built by setScaledWallpaper just before it posts SET_WALL.
				Toast.makeText(SeeActivity.this, set_string, Toast.LENGTH_SHORT).show();
				break;
			case IS_SAVED:
				Toast.makeText(SeeActivity.this, R.string.is_saved, Toast.LENGTH_SHORT).show();
				break;
			case SAVE_IMG:
				Toast.makeText(SeeActivity.this, R.string.txt_saveImg, Toast.LENGTH_LONG).show();
				break;
			case SETWALL_FAILED:
				Toast.makeText(SeeActivity.this, R.string.setwall_fail, Toast.LENGTH_SHORT).show();
				break;
			case SAVE_FAILED:
				Toast.makeText(SeeActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override  
	public boolean onTouch(View v, MotionEvent event) {  
		 ImageView iv=(ImageView)v;
	       // The mask strips the pointer index bits, so a second finger's down or up matches
	       // whichever finger it is.
	       switch (event.getAction() & MotionEvent.ACTION_MASK) {  
	       
	       case MotionEvent.ACTION_POINTER_DOWN:    
	        oldAngle=angle(event);
	       oldDist = spacing(event);  
	       Log.d(TAG, "lodDist="+oldDist);
	       // Under 10 px the pair is not treated as a pinch, which keeps newDist/oldDist away from
	       // a tiny divisor; fingers 200 px apart that spread to 300 px give a scale of 1.5.
	       if (oldDist > 10f) {   
	    	savedMatrix.set(matrix);  
	    midPoint(mid, event);   
	       mode = ZOOM;  
	       Log.d(TAG, "mode=ZOOM");  
	       }  
	        break;  
	       
	       case MotionEvent.ACTION_DOWN:   
	        // Snapshot so that each move can be measured from where the drag began.
	        savedMatrix.set(matrix);   
	        start.set(event.getX(), event.getY());   
	        Log.d(TAG, "mode=DRAG");   
	        mode = DRAG;   
	        break;   
	          
	       // Lifting any finger ends the gesture; the finger that stays down does nothing until a
	       // new ACTION_DOWN.
	       case MotionEvent.ACTION_POINTER_UP:     
	       case MotionEvent.ACTION_UP:   
	        mode = NONE;   
	        Log.d(TAG, "mode=NONE");   
	        break;   
	          
	       case MotionEvent.ACTION_MOVE:    
	        if (mode == DRAG) { 
	         matrix.set(savedMatrix);   
	         // The offset is the total since the finger went down: from (100,100) to (130,90) the
	         // image moves by 30 and -10 from the snapshot.
	         matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); 
	        }   
	        else if (mode == ZOOM) {    
	         float newDist = spacing(event);   
	         float newAngle=angle(event);
	         Log.d(TAG, "newDist="+(newDist-oldDist));  
	         // In zoom mode, fingers pinched to 10 px or less leave the matrix as it was.
	         if ( newDist > 10f && iszoom==true ) {   
	          matrix.set(savedMatrix);   
	          float scale=newDist/oldDist;
	          matrix.postScale(scale, scale, mid.x, mid.y);
	         }   
	         else if (!iszoom)
	         { 
	          // The turn pivots on the screen centre from ObviDor_2.SCREEN, not on the fingers'
	          // midpoint.
	          float cx = (float) (ObviDor_2.SCREEN.width / 2.0);
	          float cy = (float) (ObviDor_2.SCREEN.height / 2.0);
	          matrix.set(savedMatrix);
	          // The angle keeps its sign, so postRotate turns the way the fingers twist.
	          float degree=(float) getdegree(oldAngle,newAngle);
	          matrix.postRotate(degree , cx, cy); 
	         }

	        }   
	        break;   
	       }   
	       iv.setImageMatrix(matrix); 
	       // Returning true consumes the event, so the view goes on getting the move and up events
	       // of the gesture.
	       return true;
	      }   
 //求移动时的距离
	 private float spacing(MotionEvent event) {    
	     // Needs two pointers, since index 1 exists only then; points (0,0) and (30,40) are 50 px
	     // apart.
	     float x = event.getX(0) - event.getX(1);    
	     float y = event.getY(0) - event.getY(1);    
	     return (float)Math.sqrt(x * x + y * y);   
	    }  
 //求两点的中点
	 private void midPoint(PointF point, MotionEvent event) {   
	     // Points (100,200) and (300,400) give a midpoint of (200,300).
	     float x = event.getX(0) + event.getX(1);   
	     float y = event.getY(0) + event.getY(1);   
	     point.set(x / 2, y / 2);  
	    } 
//求旋转的角度
	 private double getdegree(float k1,float k2)
	 {
		 // k1 and k2 are the finger line's directions from angle(), in radians, at the start of the
		 // twist and now. Their difference is the turn, clockwise on screen when positive: from 0
		 // to pi/4 gives 45°, and back the other way -45°.
		double degree = Math.toDegrees(k2 - k1);
		 System.out.println(k1+" "+k2);
		 return degree;
	}  
	 
 @Override
 protected void onDestroy() {
	  super.onDestroy();
 }
 private float angle(MotionEvent event)
 {
	   float x = event.getX(0) - event.getX(1); 
	        float y = event.getY(0) - event.getY(1);
	    	   // The direction of the line from the second finger to the first, in radians from -pi to
	    	   // pi. Unlike the slope y / x, it tells a turn one way from one the other way, and past 90°.
	    	   return (float) Math.atan2(y, x);
 }	 
	/**
	 * Asks first, showing the Large_Dir target; yes saves the loaded bitmap as an original, so its
	 * file names carry no random part.
	 */
	private class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {//保存图片
				new AlertDialog.Builder(SeeActivity.this)
						.setTitle(R.string.notice)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
                      getResources().getText(R.string.save_path)
								+ ObviDor_2.Large_Dir)
						.setPositiveButton(R.string.save_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
								    	saveImage(bitmap,true);
									}
								})
						.setNegativeButton(R.string.save_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
		}
	}
	/**
	 * Shows a spinner and scales and sets the wallpaper on a new thread; the outcome comes back as
	 * a toast through handler.
	 */
	public void setWallpaperFun() { // 设置壁纸
		setProcDialog = ProgressDialog.show(
				SeeActivity.this, getResources().getString(
					 R.string.txt_setWall_title), getResources().getString(
					R.string.txt_setWall_body), true);
		new Thread(new Runnable() {
			public void run() {
				 setScaledWallpaper();
				setProcDialog.dismiss();
				
			}
		}).start();
	}
	private void setScaledWallpaper() {
		// Example: a 480×800 screen at density 1.5 gives 1440 wide, twice the scaled width, and
		// 800×1.5+0.5 = 1200.5, which is cut to 1200; the width gets no +0.5, so it is truncated,
		// not rounded.
		int setwidth=(int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density * 2);
		int setheight=(int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);
		// Nothing was loaded: the file can't be read or the download failed.
		if (bitmap == null) {
			sendMSG(SETWALL_FAILED);
			return;
		}
		// Stretched to exactly that size; the picture's aspect ratio is not kept.
		Bitmap mbitmap=Bitmap.createScaledBitmap(bitmap, setwidth,setheight, true);
		set_string=getResources().getString(R.string.txt_set_success)+"\n"+setwidth+" * "+setheight;
		try {
			setWallpaper(mbitmap);
			sendMSG(SET_WALL);
		} catch (IOException e) {
			e.printStackTrace();
			sendMSG(SETWALL_FAILED);
		}
		finally
		{
			// Frees the scaled copy; the displayed bitmap is a separate object and stays in use.
			if (mbitmap!=null&&!mbitmap.isRecycled()) {
				mbitmap.recycle();
			}
		}
	}
	private void setTransformedWallpaper() {
		int setwidth=(int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density*2);
		int setheight=(int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);
		float[] matrixValues =new float[9];
		matrix.getValues(matrixValues);
		System.out.println(matrixValues[0]);
		if (matrixValues[0]<=3.5f) {	
		Bitmap mbitmap=Bitmap.createBitmap(bitmap, 0, 0, setwidth,
				setheight, matrix, false);
		set_string=getResources().getString(R.string.txt_set_success)+"\n"+setwidth+" * "+setheight;
		
		try {
			setWallpaper(mbitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			if (mbitmap!=null&&!mbitmap.isRecycled()) {
				mbitmap.recycle();
			}
		sendMSG(SET_WALL);
		
		}
		}
	}
	/**
	 * The Handler queues the message to the UI thread, which is why worker threads report through
	 * here.
	 */
	private void sendMSG(int i) {
		Message msg = handler.obtainMessage();
		msg.arg1 = i;
		handler.sendMessage(msg);
	}
	class ProgressDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/**
	 * Switches the two-finger gesture between scaling and rotating.
	 */
	class RadioButtonListener implements RadioGroup.OnCheckedChangeListener {
		   @Override
		   public void onCheckedChanged(RadioGroup group, int checkedId) {
		    switch (checkedId) {
		    case R.id.radioButton1:
		    	iszoom=true;
		     break;
		    case R.id.radioButton2:
		    	iszoom=false;
		     break;
		  
		    }
		   }
		  }
	/**
	 * Asks before setting the wallpaper, and does nothing on no.
	 */
	private class SetButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {//设置壁纸

			new AlertDialog.Builder(SeeActivity.this)
					.setTitle(R.string.notice).setIcon(
							android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.setwpmsg1)
					.setPositiveButton(R.string.txt_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setWallpaperFun ();
								}
							}).setNegativeButton(R.string.txt_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Opens ThumbActivity only when the thumbnail folder holds at least one entry; otherwise it
	 * shows a toast.
	 */
	private class ChangeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {//浏览已保存文件
			File[] flist = getPath();
			if (flist.length > 0) {
				Intent intent1=new Intent().setClass(SeeActivity.this, ThumbActivity.class);
				startActivity(intent1);
			} else {
				Toast.makeText(SeeActivity.this, R.string.txt_no_saved,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Creates SM_Dir when it is absent, so a first visit lists an empty folder.
	 */
	private File[] getPath() {//获取浏览路径
		dirpath = ObviDor_2.SM_Dir;
		File fileinf=new File(dirpath);
		if (!fileinf.exists()) {
			fileinf.mkdirs();
		}
		File[] files = fileinf.listFiles();
		Log.v(TAG, "getZipPath dirpath = " + dirpath);
		// listFiles() gives null when the card can't be read
		return files != null ? files : new File[0];
	}
	private void savechangeimg() {
		float[] matrixValues =new float[9];
		matrix.getValues(matrixValues);
		if (matrixValues[0]<=3.5f) {
			final Bitmap mbitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, false);
			setProcDialog = ProgressDialog.show(SeeActivity.this, getResources()
					.getString(R.string.loading_save_effect), getResources()
					.getString(R.string.loading_body), true);
			
			new Thread() {
				public void run() {
					saveImage(mbitmap,false);
					setProcDialog.dismiss();
				}
			}.start();
		}
		else
		{
			Toast.makeText(SeeActivity.this, R.string.loading_false, Toast.LENGTH_SHORT).show();
		}
		
	}
	  /**
	   * A null bitmap fails only after the folders are made, so they exist even then.
	   */
	  private void saveImage(Bitmap mbitmap,boolean bOriginal) {  
	       // Making the thumbnail folder makes the images folder too.
	       File dir_file = new File(ObviDor_2.SM_Dir);
	       if (!dir_file.exists()) {
	        dir_file.mkdirs();
	       }
	       // Nothing was loaded: the file can't be read or the download failed.
	       if (mbitmap == null) {
	       	sendMSG(SAVE_FAILED);
	       	return;
	       }
	       // A transformed save gets a number from 0 to 99999 so that repeated saves get new
	       // names. Example: "sea", "a.jpg" and 4217 give "sea-4217a.jpg" in both Large_Dir and
	       // SM_Dir.
	       int iRan = (int) (Math.random() * 100000);
	       String strRan = "" + iRan;
	       if(bOriginal)
	    	   strRan="";
	       Log.v(TAG,"strRan = "+strRan);
	       String strFilePath = ObviDor_2.Large_Dir + foldername
	         + "-" + strRan + image_name;
	       // The thumbnail is stretched to the fixed sm_width × sm_height, whatever the picture's
	       // shape.
	       Bitmap bmResize = Bitmap.createScaledBitmap(mbitmap, ObviDor_2.sm_width, ObviDor_2.sm_height, true);
	      
	       Log.v(TAG,"strFilePath = "+strFilePath);
	       
	       String pathThumb = ObviDor_2.SM_Dir
	        + foldername + "-" + strRan + image_name;
	       Log.v(TAG,"pathThumb = "+pathThumb);
	       File file=new File(pathThumb);
	       // Only the thumbnail is checked, so saving the same original twice shows IS_SAVED
	       // instead of writing again.
	       if(file.exists())
	       {
	    	   sendMSG(IS_SAVED);
	       }
	       else
	       {
	    	   // The thumbnail is written only after the picture, since it marks the picture as saved.
	    	   if (saveFile(strFilePath,mbitmap) && saveFile(pathThumb,bmResize))
	    	   	sendMSG(SAVE_IMG);
	    	   else
	    	   	sendMSG(SAVE_FAILED);
	       }
	     }
	   /**
	    * Writes a JPEG at quality 100, returning what compress returned; a path that can't be
	    * opened, such as a missing or read-only folder, ends in false.
	    */
	   private boolean saveFile(String strFilePath,Bitmap bm) {
			File myCaptureFile = new File(strFilePath);
			boolean saved = false;
			try {
				FileOutputStream bos = new FileOutputStream(myCaptureFile);
				try {
					saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
				saved = false;
			}
			// True only when the whole picture was written and the file closed.
			return saved;
		}

}
