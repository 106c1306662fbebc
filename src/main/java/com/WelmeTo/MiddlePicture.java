/*
 * Shows one picture at a time from a remote folder and lets the user page through it, zoom it, set
 * it as wallpaper, save it or open it in SeeActivity. onCreate builds urlstr from the "name" extra
 * and starts ImageLoadTask, whose worker runs firstLoad: it parses index1.xml into urllist and
 * loads the first small image from the Temp_Dir cache or the network. The next and previous
 * buttons and horizontal flings move currentImg through urllist with wraparound and call
 * loadUrlImag; the set, save and browse actions work on the current entry. Worker threads report
 * through sendMSG, which puts a code in arg1 for handler to turn into toasts and dialog dismissals
 * on the UI thread.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.GetUrlPicture.AsyncGetBmp;
import com.GetUrlPicture.AsyncLoadUrl;
import com.GetUrlPicture.DownLoadUrl;
import com.GetUrlPicture.GetUrlPicture;
import com.MySAXParser.MySAXParser1;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Also acts as the touch listener of middle_image, so onTouch pans and pinch-zooms that view while
 * dispatchTouchEvent feeds every event to the fling detector first.
 */
public class MiddlePicture extends Activity implements View.OnTouchListener
{
	/**
	 * Message codes carried in Message.arg1; handler switches on them, and any other value is
	 * ignored.
	 */
	public static final int SET_WALLPAPER 		= 0;
	public static final int SHOW_DIALOG 		= 1;
	public static final int DOWNLOADING 		= 2;
	public static final int SAVE_WALLPAPER 		= 3;
	public static final int IS_SAVED 			= 4;
	public static final int DOWNLOAD_FAILED 	= 5;
	public static final int NO_NETWORK 			= 6;
	public static final int SETWALL_FAILED 		= 7;
	public static final int SHOW_PROCESS 		= 12345;
	
	/**
	 * Fling limits, compared in onFling as pixel distances and as pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE 		= 120;
    private static final int SWIPE_MAX_OFF_PATH 		= 250;
    private static final int SWIPE_THRESHOLD_VELOCITY 	= 200;  
    /**
     * Root of every remote path; onCreate appends the folder name and a separator to form urlstr.
     */
    public static final String URL = "http://wallpapers.example/wallpapers/";
	//Touch touch sample for zooming images
    private static String TAG = "Touch";    
	// We can be in one of these 3 states    
    private static int NONE = 0;    
    private static int DRAG = 1;    
    private static int ZOOM = 2;         
    /**
     * Gesture state driven by onTouch: DRAG after the first finger goes down, ZOOM once a second
     * finger lands more than 10 px away, NONE after any finger lifts.
     */
    private int mode = NONE;        
    /**
     * Index into urllist; ImageCount holds the last valid index, size minus one, so the wraparound
     * checks compare against it directly.
     */
    private int currentImg = 0;    
    /**
     * Stays false in this class and is passed on to SeeActivity as the "iflocal" extra.
     */
    private boolean iflocal = false;    
    private int ImageCount;
    //能否可以缩放的标志
    private boolean iszoom = true;
    
    /**
     * The picture currently on screen, written by firstLoad and by the loadUrlImag callbacks;
     * setScaledWallpaper scales from it.
     */
    private Bitmap bitmap;
	private Bitmap bitmapTmp;

	private String urlstr;
	private String set_string;
	/**
	 * Chunk size, in bytes, for every stream copy in this class.
	 */
	private int size = ObviDor_2.Image.ByteSize;
	/**
	 * Stays null until xmlparser parses the index; entry 0 is the image shown first.
	 */
	private List<String> urllist = null;
	private DownLoadUrl dlu = new DownLoadUrl();
	private AsyncLoadUrl async = new AsyncLoadUrl();
 	private AsyncGetBmp asyncgb = new AsyncGetBmp();
 	private GetUrlPicture gup = new GetUrlPicture();
 	private ProgressDialog setProcDialog = null;
 	private ProgressDialog saveProcDialog = null;
 	/**
 	 * filesize is set by saveimg and becomes the maximum of the save progress dialog; currentsize
 	 * is the last progress value that runnable saw.
 	 */
 	private int filesize;
 	private int currentsize;
 	private String foldername;
 	private Button middle_set;
 	private Button middle_save;
 	private Button middle_brower;
    private Button middle_previous;
    private Button middle_next;
    private ImageView middle_image;
    private AdView adView;
    
    private ProgressBar progressBar;
	private TextView txtProgress;
 	 
 	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.middle_picture);
		//get the folder name and the url string
		
		foldername = this.getIntent().getStringExtra("name");
		// For example, foldername "nature" gives URL + "nature/" where the separator is "/".
		urlstr = URL + foldername + File.separator;
	    
		this.init();

		 // Create the adView     
		 adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");        
		 if (adView != null) {            
			 // The banner goes into the adslayout container and asks for an ad with a default
			 // request.
			 LinearLayout layout = findViewById(R.id.adslayout);            
			 // Add the adView to it            
			 layout.addView(adView);             
			 // Initiate a generic request to load it with an ad            
			 adView.loadAd(new AdRequest());       
		 }

        
        // Gesture detection  
        gestureDetector = new GestureDetector(new MyGestureDetector());  
        
        // Runs firstLoad off the UI thread, then shows the resulting bitmap in onPostExecute.
        new ImageLoadTask().execute();
	}
 	
 	private GestureDetector gestureDetector;
 	
 	/**
 	 * Finds the views and attaches the listeners. The three action buttons each get a third of the
 	 * screen width, so a width of 480 gives 160 each. The progress views start hidden.
 	 */
 	private void init()
 	{
 		// The cast drops any fraction of the stored width before it is divided.
 		int width = (int) ObviDor_2.SCREEN.width;
 		
 		middle_previous = this.findViewById(R.id.middle_previous);
 		middle_next = this.findViewById(R.id.middle_next);
 		
 		middle_image = this.findViewById(R.id.middle_image);
 		middle_image.setOnTouchListener(this);
 		
 		middle_set = this.findViewById(R.id.middle_set);
 		middle_save = this.findViewById(R.id.middle_save);
 		middle_brower = this.findViewById(R.id.middle_brower);
 		 		
 		//set listener for buttons
 		middle_set.setOnClickListener( new SetButtonListener());
 		middle_save.setOnClickListener(new SaveOnClickListener());
 		middle_brower.setOnClickListener(new BrowerOnClickListener());
 		middle_previous.setOnClickListener(new PreOnClickListener());
 		middle_next.setOnClickListener(new NextOnClickListener());
 		
 		//set button size
 		middle_set.setWidth(width / 3);
 		middle_save.setWidth(width / 3);
 		middle_brower.setWidth(width / 3);
 		
 		progressBar = findViewById(R.id.img_progressbar);
        txtProgress = findViewById(R.id.txt_progress);
        txtProgress.setText("0%");
 		
        dismissProgress();
 	}
 	
 	/**
 	 * Downloads index1.xml from urlstr and parses it into urllist and ImageCount. This is network
 	 * work and runs on the ImageLoadTask worker. If any IOException, parser configuration error or
 	 * SAX error occurs, the stack trace is printed and urllist keeps its old value, null on the
 	 * first call, so firstLoad goes no further.
 	 */
 	private void xmlparser()
 	{
 		HttpURLConnection conn = null;
 		try
     	{
 			// Connecting and each read may take 6 s at most.
 			URL imageUrl = new URL(urlstr + "index1.xml");
 			conn = (HttpURLConnection) imageUrl.openConnection();
 			conn.setRequestMethod("GET");
 			conn.setConnectTimeout(6000);
 			conn.setReadTimeout(6000);
 			conn.connect();
 			InputStream input = conn.getInputStream();
 			
 			MySAXParser1 saxParser = new MySAXParser1();
 			saxParser.parse(input);
 			urllist = saxParser.getlist();
 			// With 12 names ImageCount becomes 11; an empty list gives -1, but firstLoad stops on
 			// an empty list anyway.
 			ImageCount = urllist.size() - 1;
 			
 			input.close();
     	}
     	catch (IOException e)
        {
     			e.printStackTrace();
     	} 
     	catch (ParserConfigurationException e) 
     	{
     			e.printStackTrace();
     	} 
     	catch (SAXException e) 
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
 	
 	/**
 	 * Locks all five buttons while the index loads; it touches views, so callers off the UI thread
 	 * must post it there.
 	 */
 	private void setBtnUnClickable()
 	{
 		middle_previous.setClickable(false);
 		middle_next.setClickable(false);
 		middle_set.setClickable(false);
 		middle_save.setClickable(false);
 		middle_brower.setClickable(false);
 	}
 	
 	private void setBtnClickable()
 	{
 		middle_previous.setClickable(true);
 		middle_next.setClickable(true);
 		middle_set.setClickable(true);
 		middle_save.setClickable(true);
 		middle_brower.setClickable(true);
 	}
 	
 	/**
 	 * Loads the first picture into bitmap. The buttons are unlocked only when the index has at
 	 * least one name, so after a failed parse they stay locked. The cache file is Temp_Dir +
 	 * foldername + "-" + name. If that file exists it is decoded from disk; otherwise the small
 	 * version is fetched from urlstr + "sm" + sizeflags and written to the cache. onPostExecute
 	 * then displays whatever bitmap holds.
 	 */
 	private void firstLoad()
 	{
 		// firstLoad runs on the task's worker thread, so the buttons change on the UI thread.
 		runOnUiThread(this::setBtnUnClickable);
 		
 		xmlparser();
 		if(this.urllist != null && this.urllist.size() > 0)
 		{	
 			runOnUiThread(this::setBtnClickable);

 			String dir_path = ObviDor_2.Temp_Dir;
        	File dir_file = new File(dir_path);
        	if (!dir_file.exists ())
        	{
        		dir_file.mkdirs();
        	}
        		
        	String image_path = ObviDor_2.Temp_Dir + foldername + "-" + urllist.get(0);
        	// Names come from the remote index, so one that resolves outside the temp directory,
        	// for example through "..", stops the load before any file is touched.
        	if (!isInsideDir(dir_path, image_path))
        	{
        		return;
        	}
 			// If sizeflags were 2 and the name "a b.jpg", this builds urlstr + "sm2/a b.jpg", and
 			// replace turns it into "a%20b.jpg" at the end.
 			String temp = urlstr + "sm" + ObviDor_2.SCREEN.sizeflags + File.separator + urllist.get(0);
 			String url = replace(temp);

 			File file = new File(image_path);
 			if(file.exists())
 			{
     		    try 
     		    {
     		    	FileInputStream in = new FileInputStream(file);
     		    	byte[] buf = getBytesbyIn(in);
     		    	// BitmapFactory returns null for bytes it can't decode, which leaves bitmap
     		    	// null so onPostExecute shows nothing.
     		    	if (buf != null)
     		    		bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
     				in.close();
 				} 
     		    catch (FileNotFoundException e) 
     		    {
 					e.printStackTrace();
 				} 
     		    catch (IOException e) 
     		    {
 					e.printStackTrace();
 				}
 			}
     		else
     		{
     			try 
     			{
     				bitmap = gup.geturlbmp(url, handler);
     				// A failed download shows no picture and caches nothing.
     				if (bitmap == null)
     				{
     					return;
     				}
     			    FileOutputStream outs = new FileOutputStream(file);
     			    // The cache holds the decoded picture re-encoded as JPEG at quality 100, not
     			    // the bytes the server sent.
     			    byte[] content = getBytesbyBmp(bitmap);
     			    DataInputStream in = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(
     						content, 0, content.length)));
     			    // Copies the encoded bytes to the cache file in chunks of size bytes.
     			    byte[] buffer = new byte[size];
     			    int len = 0;
     			    while ((len = in.read(buffer, 0, size)) != -1) 
     			    {
     					outs.write(buffer, 0, len);
     			    }
     			    in.close();
     			    outs.close();
     			} 
     			catch (FileNotFoundException e)
     			{ 
     			    e.printStackTrace();
     			} 
     			catch (IOException e) 
     			{
     			    e.printStackTrace();
     			}
     		}
 		}
 	}
 	
 	/**
 	 * Encodes the bitmap as JPEG at quality 100 into memory and returns the bytes.
 	 */
 	private byte[] getBytesbyBmp(Bitmap bitmap) 
 	{
 		ByteArrayOutputStream baos = new ByteArrayOutputStream();
 		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
 		return baos.toByteArray();
 	}
 	
 	/**
 	 * Reads the stream to its end in size-byte chunks and returns everything read; the caller
 	 * still owns and closes the input.
 	 */
 	private byte[] getBytesbyIn(FileInputStream input) throws IOException
 	{
 		ByteArrayOutputStream boutput = new ByteArrayOutputStream();  
 	    byte[] b = new byte[size];  
 	    int len = 0;   
 	    while((len = input.read(b,0,size)) != -1)  
 	    {  
 	        boutput.write(b,0,len);  
 	    }
 	    byte[] buff = boutput.toByteArray(); 
 		boutput.close();
 	    return buff;
 	}
 	
 	/**
 	 * Escapes spaces only, leaving every other character unchanged. For "my pic 1.jpg", the first
 	 * pass finds index 2, appends "my%20" and keeps "pic 1.jpg"; the second finds index 3, appends
 	 * "pic%20" and keeps "1.jpg"; the remainder is appended, giving "my%20pic%201.jpg".
 	 */
 	public static String replace(String source)	
 	{
 		String from = " ";
 		String to = "%20";
 		StringBuffer bf = new StringBuffer("");
 	    int i;     
 	    while ((i=source.indexOf(from)) != -1) 
 	    {      
 	    	 bf.append(source.substring(0, i)+to);
 	    	 source = source.substring(i+from.length());
 	    }
 	    bf.append(source);
 	    return bf.toString();
 	}
 	
 	/**
 	 * Resolves both paths to canonical form, which removes "." and ".." parts and follows symbolic
 	 * links, then requires the target to lie strictly below the base. Appending the separator
 	 * stops "/tmpX/a" from matching the base "/tmp", and it also rejects the base itself. If
 	 * either path can't be resolved, the result is false.
 	 */
 	private static boolean isInsideDir(String baseDir, String path)
 	{
 		try
 		{
 			String base = new File(baseDir).getCanonicalPath();
 			String target = new File(path).getCanonicalPath();
 			return target.startsWith(base + File.separator);
 		}
 		catch (IOException e)
 		{
 			return false;
 		}
 	}
 	
 	private void showpd()
 	{
 		showProgress();
 	}
 		
 	private void dismissProgress()
	{
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Resets the shared load_process counter to 0 and shows "0%"; later SHOW_PROCESS messages
	 * redraw the text from that same counter.
	 */
	private void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
		
		ObviDor_2.Image.load_process = 0;
		txtProgress.setText( (int) ObviDor_2.Image.load_process + "%");
	}
 	
 	/**
 	 * Shows the image named image_name in the view with the given id, using Temp_Dir + foldername
 	 * + "-" + image_name as its local path and the escaped url as its source. A non-null return
 	 * from loadBitmap is displayed at once; otherwise the view and bitmap change only when the
 	 * callback fires. Both paths hide the progress views that showpd opened.
 	 */
 	private void loadUrlImag(final String image_name, final String url, final int id)
 	{
    	String image_path = ObviDor_2.Temp_Dir + foldername + "-" + image_name;
    	if (!isInsideDir(ObviDor_2.Temp_Dir, image_path))
    	{
    		return;
    	}
 		String url1 = replace(url);
 		
 		showpd();
 		
 		Bitmap localImage = asyncgb.loadBitmap(
 				image_path, url1, handler, new AsyncGetBmp.ImageCallback()
         					{
									// Updates both the view and bitmap, so later wallpaper work
									// uses the newly shown picture.
									public void imageLoaded(Bitmap imageBitmap)
									{
										((ImageView) findViewById(id)).setImageBitmap(imageBitmap);
										
										bitmap = imageBitmap;
										
										dismissProgress();
									}
         					});
 		
         if (localImage != null)
         {
             ((ImageView)findViewById(id)).setImageBitmap(localImage);
             bitmap = localImage;
             dismissProgress();
         }
 	}
 	   
    /**
     * Opens an indeterminate modal dialog, then downloads and sets the full-size current image on
     * a new thread so the UI stays responsive. currentImg is read when the thread runs, not when
     * the button was pressed.
     */
    public void setWallpaperFun()
    {
    	setProcDialog = ProgressDialog.show(MiddlePicture.this,
    			getResources().getString(R.string.txt_setWall_title),
    			getResources().getString(R.string.txt_setWall_body), 
                true);
    	new Thread(new Runnable() 
    	{
    		public void run()
    		{	
    			// The full-size path has no "sm" segment, unlike the paths used for display.
    			String url = replace(urlstr + urllist.get(currentImg));
    			SettingWallpaperA(url);
    			setProcDialog.dismiss();
    		}
    	}).start();
    }
    
    /**
     * Scales bitmap to twice the screen width times density and to the screen height times
     * density, rounded. For example, width 480, height 800 and density 1.5 give 1440 and 1200.5,
     * which truncates to 1200.
     */
    private void setScaledWallpaper()
    {
    	int width = (int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density * 2);
    	int height = (int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);

    	Bitmap mbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Written before the message is sent, because the SET_WALLPAPER case shows this text with
        // the size.
        set_string = getResources().getString(R.string.txt_set_success) + "\n" + width + " * " + height;

    	try 
		{
			this.setWallpaper(mbitmap);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
        	if(mbitmap != null && !mbitmap.isRecycled())
            {
            	mbitmap.recycle();
            }
        	sendMSG(SET_WALLPAPER);
		}
    }

    /**
     * Full-size variant used by setWallpaperFun. It downloads through dlu to temp.jpg, scales the
     * result with the same formula as setScaledWallpaper and sets it. It sends SET_WALLPAPER only
     * after setWallpaper returns, and SETWALL_FAILED when the download yields null or setting
     * throws.
     */
    private void SettingWallpaperA(String image_url)
	{
    	int width = (int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density * 2);
    	int height = (int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);

    	Log.v(TAG, "SettingWallpaperA called ");
    	String tmp_path = ObviDor_2.Temp_Dir + "temp.jpg";
    	File f = new File(tmp_path);
    	if(f.exists())
    	{
    		// Removes the previous temp.jpg before downloadA writes to the same path.
    		f.delete();
    	}
 	   	Bitmap bm = dlu.downloadA(image_url, tmp_path);
 	   	
 	   	if(bm != null)
 	   	{
 	   		Bitmap mbitmap = Bitmap.createScaledBitmap(bm, width, height, true);
 	        set_string = getResources().getString(R.string.txt_set_success) + "\n" + width + " * " + height;

 	        try 
 			{
 				this.setWallpaper(mbitmap);
 				sendMSG(SET_WALLPAPER);
 			} 
 			catch (IOException e) 
 			{
 				e.printStackTrace();
 				sendMSG(SETWALL_FAILED);
 			} 
 			finally 
 			{
 	        	// The scaled copy is recycled after use.
 	        	if(mbitmap != null && !mbitmap.isRecycled())
 	            {
 	            	mbitmap.recycle();
 	            }
 			}
 	   	}
 	   	else
 	   		sendMSG(SETWALL_FAILED);
	}
	
	/**
	 * Same scaling and setting as setScaledWallpaper, but for a bitmap passed in; a null bitmap
	 * sends no message at all.
	 */
	private void SettingWallpaper_cont(Bitmap bm)
	{
		int width = (int) (ObviDor_2.SCREEN.width * ObviDor_2.SCREEN.density * 2);
    	int height = (int) (ObviDor_2.SCREEN.height * ObviDor_2.SCREEN.density + 0.5);

    	Log.v(TAG, "SettingWallpaper_cont called ");
    	
 	   	if(bm != null)
 	   	{
 	   		Bitmap mbitmap = Bitmap.createScaledBitmap(bm, width, height, true);
 	        set_string = getResources().getString(R.string.txt_set_success) + "\n" + width + " * " + height;

 	        try 
 			{
 				this.setWallpaper(mbitmap);
 			} 
 			catch (IOException e) 
 			{
 				e.printStackTrace();
 			} 
 			finally 
 			{
 	        	if(mbitmap != null && !mbitmap.isRecycled())
 	            {
 	            	mbitmap.recycle();
 	            }
 	        	sendMSG(SET_WALLPAPER);
 			}
 	   	}
	}
    
	/**
	 * Loads the image through asyncgb and continues in SettingWallpaper_cont once the callback
	 * delivers the bitmap.
	 */
	private void SettingWallpaperTmp(String image_url)
	{
    	Log.v(TAG, "SettingWallpaper url = " + image_url);
 	    asyncgb.loadBitmap(
				"", image_url, handler, new AsyncGetBmp.ImageCallback()
     					{
							public void imageLoaded(Bitmap imageBitmap)
							{
								Log.v(TAG, "asyncgb call back");
								SettingWallpaper_cont(imageBitmap);
							}
     					});
	}
    
    /**
     * Created on the UI thread as the activity is built, so handleMessage runs there. That lets
     * worker threads show toasts and close dialogs through sendMSG.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.arg1)
            {
            	case SET_WALLPAPER :
            	{
            		Toast.makeText(MiddlePicture.this, set_string, Toast.LENGTH_SHORT).show();
            		break;
            	}
                case SHOW_DIALOG :
                {
                	if(checkdialog != null)
                	{
                		checkdialog.dismiss();
                	}
                	break;
                }
                case DOWNLOADING :
                {
                	// DOWNLOADING and runnable keep calling each other through the message queue,
                	// which gives a polling loop without a timer.
                	handler.post(runnable);
                    break;
                }
				case SAVE_WALLPAPER :
				{
					if(checkdialog != null)
					{
						checkdialog.dismiss();
					}
	                Toast.makeText(MiddlePicture.this, R.string.txt_saveImg, Toast.LENGTH_SHORT).show();
	                break;
				}
				// checkdialog is created in saveimg before the thread that sends this code starts.
				case IS_SAVED:
				{
					checkdialog.dismiss();
	                Toast.makeText(MiddlePicture.this, R.string.is_saved, Toast.LENGTH_SHORT).show();
	                break;
				}
				case DOWNLOAD_FAILED:
				{
					Toast.makeText(MiddlePicture.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
	                checkdialog.dismiss();
					break;
				}
				case NO_NETWORK :
				{
					Toast.makeText(MiddlePicture.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					break;
				}
				case SETWALL_FAILED :
				{
					Toast.makeText(MiddlePicture.this, R.string.setwall_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				case SHOW_PROCESS:
                {
                	// The only place the percentage text changes after showProgress; it reads the
                	// shared load_process counter again each time.
                	txtProgress.setText( (int) ObviDor_2.Image.load_process + "%");
                	break;
                }
            }
        }
    };
    
    /**
     * Each run compares the shared load_progress with currentsize. If progress is 40 and
     * currentsize 30, currentsize becomes 40 and DOWNLOADING queues another run. This keeps going
     * while progress stays equal or rises, and it stops only when progress falls below
     * currentsize.
     */
    Runnable runnable = new Runnable() 
    {
        public void run() 
        {
        	if(currentsize <= ObviDor_2.Image.load_progress)
        	{
	        	currentsize = ObviDor_2.Image.load_progress;
	    		sendMSG(DOWNLOADING);
        	}
        	else
        	{
        		handler.removeCallbacks(runnable);
        	}
    	}
	};
	
    /**
     * Set by saveimg and dismissed by the SHOW_DIALOG, SAVE_WALLPAPER, IS_SAVED and
     * DOWNLOAD_FAILED cases.
     */
    ProgressDialog checkdialog = null;
    
    /**
     * Builds a horizontal progress dialog whose maximum is filesize, so filesize must be set
     * first. It then starts the runnable polling loop.
     */
    private void setupDialog()
    {
    	saveProcDialog = new ProgressDialog(this);
		// 设置进度条水平的显示
    	saveProcDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	saveProcDialog.setTitle(R.string.loading_save);
    	saveProcDialog.setIndeterminate(false);
    	saveProcDialog.setMax(filesize);
    	saveProcDialog.setCancelable(true); 
        saveProcDialog.show();
        
        handler.post(runnable);
    }
    
    /**
     * Saves the current image on a worker thread. An existing thumbnail under SM_Dir counts as
     * already saved and only sends IS_SAVED. Otherwise the full image is downloaded to Large_Dir,
     * a thumbnail is written under SM_Dir, and the result is reported as SAVE_WALLPAPER or
     * DOWNLOAD_FAILED. Each of these messages closes checkdialog.
     */
    private void saveimg()
    {
    	checkdialog = ProgressDialog.show(MiddlePicture.this,
    			getResources().getText(R.string.loading_save), 
    			getResources().getText(R.string.loading_body));
    	checkdialog.setCancelable(true);
    		
    	new Thread()
    	{
    		@Override
    		public void run() 
    		{	
    			//name is the name of the picture, such as image3.jpg
    			String name = urllist.get(currentImg);
    			//path is the image's path in sdcard
    			String path = ObviDor_2.Large_Dir + foldername + "-" + name;
    			String pathThumb = ObviDor_2.SM_Dir + foldername + "-" + name;
    			// Both names come from the remote index, so a path outside either folder is
    			// reported as a failed download and nothing is written.
    			if (!isInsideDir(ObviDor_2.Large_Dir, path)
    					|| !isInsideDir(ObviDor_2.SM_Dir, pathThumb))
    			{
    				sendMSG(DOWNLOAD_FAILED);
    				return;
    			}
    			String url = replace(urlstr + urllist.get(currentImg));
    			
    			File thumbfile = new File(pathThumb);
    			if(!thumbfile.exists())
    			{
    				// Stored in the field so setupDialog can use it as its maximum.
    				filesize = gup.getfilesize(url);
    				
    				// Making the thumbnail folder makes the images folder too.
    				File dir_file = new File(ObviDor_2.SM_Dir);
    	        	if(!dir_file.exists ())
    	        	{
    	        		dir_file.mkdirs();
    	        	}
    				
    	        	Bitmap bm = dlu.downloadA(url, path);
    	        	if(bm != null)
    	        	{
	    				// The thumbnail is forced to the fixed sm_width by sm_height size,
	    				// whatever the aspect ratio of the source.
	    				Bitmap bmResize = Bitmap.createScaledBitmap(bm, ObviDor_2.sm_width, ObviDor_2.sm_height, true);

	    				try 
	    				{
	    					// Writing the thumbnail comes last, so it only exists after the full
	    					// image has downloaded; its presence is what the IS_SAVED branch
	    					// tests.
	    					saveMyBitmap(pathThumb, bmResize); 
	    					sendMSG(SAVE_WALLPAPER);
	    				} 
	    				catch (IOException e) 
	    				{
							e.printStackTrace();
							sendMSG(DOWNLOAD_FAILED);
						}
    	        	}
    	        	else
    	        	{
    	        		sendMSG(DOWNLOAD_FAILED);
    	        	}
    			}
    			else
    			{
    				sendMSG(IS_SAVED);
    			}
    		}
    	}.start();
    }
    
    /**
     * Returns whether an active, available network exists and also records the answer in the
     * shared ObviDor_2.StateJudge.no_network flag. A null NetworkInfo counts as no network.
     */
    private boolean JudgeNetwork()
    {
    	//Judge if connect to the internet
		boolean res = true;
		ConnectivityManager conn =(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo netinfo =conn.getActiveNetworkInfo();    
		if(netinfo != null && netinfo.isAvailable())//判断是否有网路   
		{
			ObviDor_2.StateJudge.no_network = false;
			res = true;
		}    
		else
		{
			ObviDor_2.StateJudge.no_network = true;
			res = false;
		}
		return res;
    }
    
    /**
     * Dialog button listener that simply cancels the dialog it belongs to.
     */
    class ProgressDialogListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
		}
	}
    
    /**
     * onPreExecute shows the progress views on the UI thread, doInBackground runs firstLoad on a
     * worker, and onPostExecute shows the picture and hides the progress. AsyncTask makes the
     * worker's write to bitmap visible to onPostExecute.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> 
    {
    	@Override
	    protected Void doInBackground(Void... params) 
		{    
    		firstLoad();
    	    return null;
	    } 
    	
	    @Override
	    protected void onPostExecute(Void result) 
	    {    
		    super.onPostExecute(result);
    		if (bitmap != null)
            {
                ((ImageView)findViewById(R.id.middle_image)).setImageBitmap(bitmap);
            }
    		dismissProgress();
	    } 

	    @Override
	    protected void onPreExecute() 
	    {    
		    super.onPreExecute();
		    showpd();
	    }       
    }
    
    /**
     * Asks for confirmation first; on yes it checks the network and then starts setWallpaperFun,
     * and on no it does nothing.
     */
    private class SetButtonListener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
        	new AlertDialog.Builder(MiddlePicture.this)
        			.setTitle(R.string.notice)
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setMessage(R.string.setwpmsg)
        			.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() 
        			{
        				public void onClick(DialogInterface dialog, int which)
        				{
        					if(JudgeNetwork())
        					{
        						setWallpaperFun();
        					}
        					else
        					{
        						// Sent through handler, the same route the worker threads use for
        						// their notices.
        						Message msg = handler.obtainMessage();
        				        msg.arg1 = NO_NETWORK;
        				        handler.sendMessage(msg);
        					}
        				}
            		})
            		.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() 
            		{
            			public void onClick(DialogInterface dialog, int which)
            			{
            				
            			}
            		})
            		.show();
    	}
    }
    
    /**
     * Moves forward with wraparound, so with ImageCount 11 the index goes from 11 back to 0, then
     * loads the small version of the new current image.
     */
    private class NextOnClickListener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		if(JudgeNetwork())
    		{
    			if(currentImg == ImageCount)
        		{
        			currentImg = 0;
        		}
        		else
        		{
        			currentImg ++;
        		}
        		String url = urlstr + "sm" + ObviDor_2.SCREEN.sizeflags + File.separator + urllist.get(currentImg);
        		
        		loadUrlImag(urllist.get(currentImg), url, R.id.middle_image);
    		}
    		else
    		{
    			Message msg = handler.obtainMessage();
		        msg.arg1 = NO_NETWORK;
		        handler.sendMessage(msg);
    		}
    	}
    }
    
    /**
     * Moves backward with wraparound, so from index 0 it jumps to ImageCount.
     */
    private class PreOnClickListener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		if(JudgeNetwork())
    		{
    			if(currentImg == 0)
        		{
        			currentImg = ImageCount;
        		}
        		else
        		{
        			currentImg --;
        		}
        		String url = urlstr + "sm" + ObviDor_2.SCREEN.sizeflags + File.separator + urllist.get(currentImg);
        		
        		loadUrlImag(urllist.get(currentImg), url, R.id.middle_image);
    		}
    		else
    		{
    			Message msg = handler.obtainMessage();
		        msg.arg1 = NO_NETWORK;
		        handler.sendMessage(msg);
    		}
    	}
    }
    
    /**
     * The confirmation text shows the Large_Dir folder where saveimg writes the full image.
     */
    private class SaveOnClickListener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		new AlertDialog.Builder(MiddlePicture.this)
        			.setTitle(R.string.notice)
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setMessage(getResources().getText(R.string.save_path) + ObviDor_2.Large_Dir)
        			.setPositiveButton(R.string.save_yes, new DialogInterface.OnClickListener() 
        			{
        				public void onClick(DialogInterface dialog, int which)
        				{
        					if(JudgeNetwork())
        					{
        						saveimg();
        					}
        					else
        					{
        						Message msg = handler.obtainMessage();
        				        msg.arg1 = NO_NETWORK;
        				        handler.sendMessage(msg);
        					}
        				}
            		})
            		.setNegativeButton(R.string.save_cancel, new DialogInterface.OnClickListener() 
            		{
            			public void onClick(DialogInterface dialog, int which)
            			{
            				
            			}
            		})
            		.show();
    	}
    }
    
    /**
     * Opens SeeActivity with the escaped full-size URL, the image name, the folder and iflocal, so
     * that screen can fetch the large picture itself.
     */
    private class BrowerOnClickListener implements View.OnClickListener
    {
    	public void onClick(View v)
    	{
    		if(JudgeNetwork())
    		{
    			Intent intent = new Intent().setClass(MiddlePicture.this, SeeActivity.class);
    			intent.putExtra("iflocal", iflocal);
    			intent.putExtra("image_url", replace(urlstr + urllist.get(currentImg)));
    			intent.putExtra("image_name", urllist.get(currentImg));
    			intent.putExtra("foldername", foldername);
    			startActivity(intent);
    		}
    		else
    		{
    			Message msg = handler.obtainMessage();
		        msg.arg1 = NO_NETWORK;
		        handler.sendMessage(msg);
    		}
    	}
    }
    
    /**
     * Turns horizontal flings into next and previous steps, using the same wraparound and loading
     * as the buttons.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
    {  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            try {  
                // A fling that drifts more than 250 px vertically is ignored. Otherwise one that
                // travels over 120 px horizontally at more than 200 px/s turns the page: right to
                // left goes forward, left to right goes back.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)  
                    return false;  
                // right to left swipe  
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)  
                {  
                	if(currentImg == ImageCount)
            		{
            			currentImg = 0;
            		}
            		else
            		{
            			currentImg ++;
            		}
            		String url = urlstr + "sm" + ObviDor_2.SCREEN.sizeflags + File.separator + urllist.get(currentImg);
            		
            		loadUrlImag(urllist.get(currentImg), url, R.id.middle_image);
                }   
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {  
                	if(currentImg == 0)
            		{
            			currentImg = ImageCount;
            		}
            		else
            		{
            			currentImg --;
            		}
            		String url = urlstr + "sm" + ObviDor_2.SCREEN.sizeflags + File.separator + urllist.get(currentImg);
            		
            		loadUrlImag(urllist.get(currentImg), url, R.id.middle_image);
                }  
            } catch (Exception e) {  
                // Any exception while stepping or loading is printed and the fling is ignored
                // instead of crashing the activity.
                e.printStackTrace();
            }  
            //不拦截触屏事件  
            return false;  
        }  
    }  
    
    // distance  
    private float oldDist = 1f;   //两点间距离  
    /**
     * matrix is the transform applied to the view; savedMatrix is a snapshot taken when a gesture
     * starts. Each move rebuilds matrix from the snapshot instead of piling up small changes.
     */
    private Matrix matrix =new Matrix();  
    private Matrix savedMatrix =new Matrix();  
    // middle point  
    private PointF start =new PointF();  
    private PointF mid =new PointF();  
    
    /**
     * Runs the DRAG and ZOOM state machine and applies matrix after every event. Returning true
     * keeps this view receiving the rest of the gesture's events.
     */
    public boolean onTouch(View v, MotionEvent event) {    
        ImageView view =(ImageView) v;  
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:  
            savedMatrix.set(matrix);  
            start.set(event.getX(), event.getY());  
            Log.d(TAG, "mode=DRAG");       
            mode = DRAG;   
            break;    
        case MotionEvent.ACTION_POINTER_DOWN:  
            oldDist = spacing(event);  
            Log.d(TAG, "lodDist=" +oldDist);       
            // The pinch starts only when the fingers are more than 10 px apart, because scale
            // divides by oldDist and a tiny start distance would make the picture jump.
            if (oldDist >10f) {      
                savedMatrix.set(matrix);      
                midPoint(mid, event);      
                mode = ZOOM;     
                Log.d(TAG, "mode=ZOOM");      
            }   
            break;   
        case MotionEvent.ACTION_UP:   
        case MotionEvent.ACTION_POINTER_UP:  
            mode = NONE;     
            Log.d(TAG, "mode=NONE");   
            break;   
        case MotionEvent.ACTION_MOVE:   
            if (mode == DRAG) {    
                matrix.set(savedMatrix);    
                // The offset is always measured from where the first finger went down, on top of
                // the snapshot.
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); //translate    
            }    
            else if (mode == ZOOM) {     
                float newDist =spacing(event);     
                Log.d(TAG, "newDist=" +(newDist-oldDist));     
                if (newDist >10f && iszoom) 
                {      
                    matrix.set(savedMatrix);      
                    // Fingers that start 100 px apart and are now 150 px apart give a scale of 1.5
                    // around their midpoint.
                    float scale =newDist /oldDist;      
                    matrix.postScale(scale, scale,mid.x,mid.y);//zoom around the middle of the two fingers   
                }   
            }   
            break;  
        }  
        view.setImageMatrix(matrix); //display the image  
        return true;  
    }  
    
    // 触碰两点间距离   
    private float spacing(MotionEvent event) {    
        // Distance between pointers 0 and 1; offsets of 3 and 4 give 5. Callers only use it when
        // at least two pointers are down.
        float x = event.getX(0) -event.getX(1);    
        float y= event.getY(0) -event.getY(1);    
        return(float)Math.sqrt(x * x +y * y);   
    }  
    
    // 取手势中心点   
    private void midPoint(PointF point, MotionEvent event) {    
        // Averages the two pointer positions, so points (0,0) and (100,50) give (50,25).
        float x = event.getX(0) +event.getX(1);   
        float y = event.getY(0) +event.getY(1);  
        point.set(x / 2, y /2);  
    }  
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // When the detector reports the event as handled, the event is turned into ACTION_CANCEL
        // before normal dispatch, so the views end their own gesture.
        if(gestureDetector.onTouchEvent(ev)) {  
            //如果捕捉到该手势，将重新设置 TouchEvent  
            ev.setAction(MotionEvent.ACTION_CANCEL);  
        }  
        return super.dispatchTouchEvent(ev);  
    }  

    /**
     * Can be called from any thread; it takes a pooled message, puts the code in arg1 and queues
     * it for handleMessage on the UI thread.
     */
    private void sendMSG(int val)
    {
    	Message msg = handler.obtainMessage();
        msg.arg1 = val;
        handler.sendMessage(msg);
    }
    /**  
     * 保存图片到指定路径  
     * @param bitmap 图片  
     * @throws IOException  
 	 */    
	public static void saveMyBitmap(String strFileDest, Bitmap bitmap) throws IOException   
	{	         
		File f = new File(strFileDest);    
		f.createNewFile();
		FileOutputStream fOut = null;
		try 
		{
			fOut = new FileOutputStream(f);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		      
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);	       
		try 
		{     
			fOut.flush();   
		} 
		catch (IOException e) 
		{     
			e.printStackTrace();   
		}	       
		try 
		{     
			fOut.close();   
		} 
		catch (IOException e) 
		{     
			e.printStackTrace();   
		}	    
	}
}
