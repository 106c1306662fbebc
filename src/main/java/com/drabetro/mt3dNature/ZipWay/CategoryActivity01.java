/*
 * Shows a grid of the .JPG files found in the folder named by the "part" extra, and opens
 * BrowseGallery01 for a tapped image with its path minus the extension. On create it makes sure
 * four storage folders from ObviDor_2 exist and empties the temp folder. The save button opens
 * ThumbActivity only when the SM_Dir folder has entries. The more button runs ImageLoadTask, which
 * checks the network and parses a remote XML index into the static pinfolist on a background
 * thread. The task posts arg1 codes to the handler, which toggles the progress views and opens
 * LVCategoryActivity with the parsed list. The back key always shows a quit dialog, and a string
 * resource picks which one.
 */
package com.drabetro.mt3dNature.ZipWay;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WelmeTo.LVCategoryActivity;
import com.WelmeTo.ThumbActivity;
import com.MyInfo.PictureInfo;
import com.MyInfo.PictureInfoList;
import com.MySAXParser.MySAXParser;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CategoryActivity01 extends Activity
{
	private Button save_btn=null,more_btn=null;
	private TextView tv_title;
	private String TAG="CategoryActivity01";
	/**
	 * Folder path taken from the "part" extra; getZipPath lists it each time onStart runs.
	 */
	private String strZipPath="";
	/**
	 * Holds only the .JPG files of strZipPath, in listing order; it is the same array given to the
	 * grid adapter, so grid position i maps to fFileList[i].
	 */
	private File[] fFileList = null;
	private GridView gridview=null;
	/**
	 * Stays false until the first onResume, so later resumes can be told apart from the first.
	 */
	private boolean bResume = false;
	/**
	 * Static, so it outlives the activity; xmlparser replaces it on the background thread and the
	 * handler reads it on the UI thread.
	 */
	public static List<PictureInfo> pinfolist = new ArrayList<PictureInfo>();
	private ProgressBar progressbar;//图标
	/**
	 * Static as well; once its list is non-empty, ImageLoadTask skips the fetch on later presses.
	 */
	public static PictureInfoList info_list = new PictureInfoList();
	private TextView txtProgress;
	private ProgressBar progressBar;
	/**
	 * These codes travel in Message.arg1; sendMessge sets them and handleMessage switches on them.
	 */
	public static final int NO_NETWORK = 2;
	
	private AdView adView;
	
	public static final int PARSER_START = 3;
	
	private String dirpath;
	
	public static final int PARSER_FINISH = 4;
	
	// Runs the UI updates posted by the background loading task
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A code with no matching case is ignored.
			switch(msg.arg1){
			case NO_NETWORK:
				Toast.makeText(CategoryActivity01.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case PARSER_START:
				showProgress();
				break;
			case PARSER_FINISH:
				dismissProgress();
				// An empty list after a failed or empty parse shows the no-network toast instead
				// of opening the list screen.
				if(pinfolist.size()>0){
					Intent intent = new Intent().setClass(CategoryActivity01.this, LVCategoryActivity.class);
				    // The list is set before putExtra so the "info_list" extra carries the parsed
				    // items.
				    info_list.setList(pinfolist);
    		        intent.putExtra("info_list", info_list);
    		        startActivity(intent);
				}else
					Toast.makeText(CategoryActivity01.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mycategory);
        
        this.strZipPath=this.getIntent().getStringExtra("part");
        
        Log.v(TAG," strZipPath = " + strZipPath);
        
        // The ad size comes from ObviDor_2; if the layad container is missing the ad still loads
        // but is never added to the screen.
        adView = new AdView(this, ObviDor_2.ADTYPE.adsize, "YOUR_AD_UNIT_ID");
        if (adView != null) 
        {
			RelativeLayout layout = this.findViewById(R.id.layad);
			if (layout != null) 
			{
				layout.addView(adView);
			} else 
			{
				Log.v(TAG, "layout is null");
			}
			adView.loadAd(new AdRequest());
		}
        
        tv_title = findViewById(R.id.txt_grid_title);
        tv_title.setText(this.getResources().getString(R.string.app_name));
        
        save_btn = this.findViewById(R.id.save_btn);
        more_btn = this.findViewById(R.id.more_btn);
        progressBar = findViewById(R.id.img_progressbar);
        txtProgress = findViewById(R.id.txt_progress);
        // Progress views start hidden; only a PARSER_START message shows them.
        this.dismissProgress();
            
        save_btn.setOnClickListener(new SaveButtonListener());
        more_btn.setOnClickListener(new MoreButtonListener());
        
        this.init();
        
        // Folders are made before any browsing, so single-album mode below finds them in place.
        CreateFolder();
        	
        // In single-album mode the first image opens at once; onStart has not run yet, so
        // startBrowse fills fFileList itself.
        if(ObviDor_2.ThumbImages.bSingleAlbum)
        {
            this.startBrowse(0);
        }
        
        Log.v(TAG,"onCreate() called ! ");
    }
    
    private void dismissProgress(){
		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
		}
		
	private void showProgress(){
		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
		// The text is reset to "0%"; nothing else in this class changes it.
		txtProgress.setText("0%");
	}
    
    /**
     * Creates SM_Dir when missing and returns all its entries, files and subfolders alike, also
     * saving the path in dirpath.
     */
    private File[] getPath()
    {
    	dirpath = ObviDor_2.SM_Dir;
    		
    	File file = new File(dirpath);
    	
    	if(!file.exists())
        {
    		file.mkdirs();
        }
    	
    	File[] files = file.listFiles();			
        Log.v(TAG,"getZipPath dirpath = " + dirpath);
        
    	// listFiles() gives null when the card can't be read
    	return files != null ? files : new File[0];
    }
    
    protected void onStart() 
    {
    	Log.v(TAG,"onStart() called ! ");
    	
    	int iColumn = (int) ObviDor_2.SCREEN.width;
    	
        // The file list is rebuilt on each onStart, so images added while the activity was hidden
        // appear on return.
        File[] files = getZipPath();
    	
    	CategoryAdapter01 adapter = new CategoryAdapter01(CategoryActivity01.this, files, iColumn);
    	
    	gridview = this.findViewById(R.id.gridview);
    	
    	if(ObviDor_2.ThumbImages.bSingleAlbum)
        {
            // Single-album mode lays the grid out in one column.
            gridview.setNumColumns(1);
        }
    	
    	gridview.setAdapter(adapter);
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	startBrowse(position);
            }
        });
        
    	super.onStart();
    }
    
    private void startBrowse(int iPos)
    {
    	// Null only when called from onCreate before onStart has filled the list.
    	if(fFileList == null)
        {
        	getZipPath();
        }
    	
    	String strFoldPath = fFileList[iPos].getAbsolutePath();
        
        // Every entry ends in ".JPG" in some case, so the last dot is always the extension's:
        // "/x/photo.jpg" becomes "/x/photo".
        int iLast = strFoldPath.lastIndexOf(".");
        
        if (iLast > -1)
        {
        	strFoldPath = strFoldPath.substring(0, iLast);
        }

        Intent intent = new Intent(CategoryActivity01.this, BrowseGallery01.class);

        // BrowseGallery01 always starts at position 0 inside the stripped path.
        intent.putExtra("position", 0);
        intent.putExtra("dirpath", strFoldPath);

        startActivity(intent);
    }
    
    /**
     * Two passes, one to count matches and one to fill, so the array has exactly that size. The
     * match ignores case: for "a.jpg", "B.JPG", "c.png" and a subfolder, the count is 2.
     */
    private File[] getZipPath()
    {
    	File file=new File(strZipPath);
    	
    	File[] filetmp = file.listFiles();
    	
    	int iFileCount = 0;
    	
    	for(int i=0; i<filetmp.length; i++)
    	{
    		File f = filetmp[i];
    	    	
    		if(f.isFile() && f.getName().toUpperCase().endsWith(".JPG"))
    		{
    			iFileCount ++;
    		}
    	}
    	
    	Log.v(TAG," iFileCount = "+iFileCount);
    	
    	fFileList = new File[iFileCount];
    	
    	int j = 0;
    	
    	for(int i=0; i<filetmp.length; i++)
    	{
    		File f = filetmp[i];
    		
    		if(f.isFile() && f.getName().toUpperCase().endsWith(".JPG"))
    		{
    			fFileList[j] = f;
    			j++;
    		}
    	}
    	
    	return fFileList;
    }
    
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Clears the shared thumbnail list from ObviDor_2 when this activity is destroyed.
    	ObviDor_2.ThumbImages.thumb_list.clear();
    }
    
	/**
	 * Rating dialog: the positive button ends the process, and the negative one opens this
	 * package's store page and finishes the activity.
	 */
	public void quitSystem()
	{
		final String packagename = getPackageName();
		
		new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.txt_cquit_title))
        .setMessage(getResources().getString(R.string.txt_crate))
        .setIcon(R.drawable.icon)
        .setPositiveButton(getResources().getString(R.string.btn_crate_quit), 
        		new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, 
        			int whichButton){
        		// killProcess ends the whole process at once, without the usual activity shutdown
        		// callbacks.
        		android.os.Process.killProcess(android.os.Process.myPid());

        			}
        		}
        )
        .setNegativeButton(getResources().getString(R.string.btn_crate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + packagename + "&feature=search_result"));
		        CategoryActivity01.this.startActivity(localIntent);
				CategoryActivity01.this.finish();
			}
		})
        .show();
	} 
	
	/**
	 * Plain quit dialog; its "no" button does nothing beyond closing the dialog.
	 */
	public void quitSystemNoRate()
	{
		new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.txt_cquit_title))
        .setMessage(getResources().getString(R.string.txt_cquit_body))
        .setIcon(R.drawable.icon)
        .setPositiveButton(getResources().getString(R.string.txt_yes), 
        		new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, 
        			int whichButton){
        		android.os.Process.killProcess(android.os.Process.myPid());
        			}
        		}
        )
        .setNegativeButton(getResources().getString(R.string.txt_no),
        		                           new DialogInterface.OnClickListener(){
		             public void onClick(DialogInterface dialog, 
		            		 int whichButton){

			}
		}
		)
        .show();
	} 
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// The b_crate_on resource, compared without regard to case against "Y", picks the
    		// dialog; returning true consumes the back key so the activity does not close.
    		String strRateYes = this.getResources().getString(R.string.b_crate_on);
    		if(strRateYes.toUpperCase().equals("Y"))
    			quitSystem();
    		else
    			quitSystemNoRate();
    		
    		result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }
    
    /**
     * Creates the small, large, change and temp folders when missing, then deletes each entry
     * directly inside the temp folder.
     */
    private void CreateFolder(){
    	String sm_path=ObviDor_2.SM_Dir;
    	String lg_path=ObviDor_2.Large_Dir;
    	String cg_path=ObviDor_2.Change_Dir;
    	String tp_path=ObviDor_2.Temp_Dir;
    	File sm_dir=new File(sm_path);
    	File lg_dir=new File(lg_path);
    	File cg_dir=new File(cg_path);
    	File tp_dir=new File(tp_path);
    	if(!sm_dir.exists()){
    		sm_dir.mkdirs();
    	}
    	if(!lg_dir.exists()){
    		lg_dir.mkdirs();
    	}
    	if(!cg_dir.exists()){
    		cg_dir.mkdirs();
    	}
    	if(!tp_dir.exists()){
    		tp_dir.mkdirs();
    	}
    	
    	// Clear out the temp folder
    	File file=new File(tp_path);
    	File[] files=file.listFiles();
    	if(file.exists()){
    		
    		for(int i=0;i<files.length;i++){
    			files[i].delete();
    		}
    	}
    }
    
    
    
    private class SaveButtonListener implements View.OnClickListener
	{   
		public void onClick(View v) 
		{
			// getPath creates SM_Dir if it is absent, so on first use the list is empty and the
			// toast shows.
			File[] flist = getPath();
			
			if(flist.length>0)
	    	{
	    		Intent intent = new Intent().setClass(CategoryActivity01.this, ThumbActivity.class);
	    		startActivity(intent);
	    	}
	    	else
	    	{
	    		Toast.makeText(CategoryActivity01.this, R.string.txt_no_saved, Toast.LENGTH_SHORT).show();
	    	}
		}
	}
	
	private class MoreButtonListener implements View.OnClickListener
	{   
		public void onClick(View v) 
		{
			// Each press runs a new task; fetching is skipped when info_list already holds items.
			new ImageLoadTask().execute();
		}
	}
	
	/**
	 * Also stores the result in the shared ObviDor_2.StateJudge.no_network flag, as the inverse of
	 * the returned value.
	 */
	private boolean JudgeNetwork(){
		boolean connected=true;
		ConnectivityManager conManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo=conManager.getActiveNetworkInfo();
		
		// Requires an active network that is both available and connected; getActiveNetworkInfo
		// returns null when there is none.
		if(netinfo!=null&&netinfo.isAvailable()&&netinfo.isConnected()){
			ObviDor_2.StateJudge.no_network=false;
		}else{
			ObviDor_2.StateJudge.no_network=true;
			connected=false;
		}
		return connected;
	}
	
	/**
	 * The handler was created with the activity on the UI thread, so handleMessage runs there even
	 * when doInBackground calls this.
	 */
	private void sendMessge(int arg) 
	{
		Message msg = handler.obtainMessage();
		msg.arg1 = arg;
		handler.sendMessage(msg);
	}
	
	private void init(){
		
		progressbar=this.findViewById(R.id.progress_bar);
		
	}

	private void xmlparser(){
		HttpURLConnection conn = null;
		try {
			String index_url = "http://www.feed-host.example/wallpapers/index1.xml";
			Log.v(TAG,"index_url = "+index_url);
			URL url = new URL(index_url);
			conn = (HttpURLConnection) url.openConnection();
			// Waits up to 6000 ms to connect, and as long for each read. Only a 200 response is
			// parsed, and the parser result replaces pinfolist.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(6 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println(conn.getContentLength());
				InputStream is = conn.getInputStream();
				MySAXParser myparser = new MySAXParser();
				myparser.parse(is);
				// The parser's result replaces the static list object rather than filling the old
				// one.
				pinfolist = myparser.getResult();
				Log.v(TAG,""+pinfolist.size());
				is.close();
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} finally {
			// Also after a failed fetch or parse, which leave the stream open
			if (conn != null)
				conn.disconnect();
		}
	
	}	
	
	/**
	 * Network check and parsing run in doInBackground; all UI work goes through handler messages.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			if (JudgeNetwork()){
				Log.v(TAG,"info_list.list.size() = "+info_list.list.size());
				// With items already cached, no PARSER_START is sent, so the progress views stay
				// hidden, yet PARSER_FINISH still reopens the list.
				if(info_list.list.size()==0){
    				sendMessge(PARSER_START);
				    xmlparser();
				}
			    
			}else{
				// PARSER_FINISH still follows, and it shows the same toast again when pinfolist is
				// empty.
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
			// PARSER_FINISH is posted here, once, after every run, whether parsing ran, was
			// skipped or failed.
			sendMessge(PARSER_FINISH);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	@Override
	protected void onResume() {
		// The first resume only sets the flag; later resumes in single-album mode make the grid
		// visible.
		if(!bResume)
		{
			bResume = true;
		}else
		{
			if(ObviDor_2.ThumbImages.bSingleAlbum)
			{
                gridview.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
		
	}

}
