/*
 * Shows a list of picture categories that fills in step by step as their images are downloaded.
 * The list comes from the static CategoryActivity01.info_list, and iCurrent, starting at
 * ObviDor_2.Image.count, marks how many rows count as downloaded. Each load runs on LoadRunnable's
 * single worker thread, saves the images for the next iTotals entries, then posts to handler,
 * which on the UI thread raises iCurrent, refreshes the adapter and starts the next load until the
 * list end removes the loading footer. Scrolling to the last row also starts a load when the
 * shared ObviDor_2.StateJudge.isloading flag is clear, and tapping a row opens MiddlePicture when
 * a network is up.
 */
package com.WelmeTo;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GetUrlPicture.GetUrlPicture;
import com.MyInfo.PictureInfo;
import com.MyInfo.PictureInfoList;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.drabetro.mt3dNature.R;
import com.drabetro.mt3dNature.ZipWay.CategoryActivity01;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LVCategoryActivity extends Activity{
	private String TAG="LVCategoryActivity";
	private ListAdapter adapter;
	private PictureInfoList info_list;
	private List<PictureInfo> pinfolist;
	private ListView listview;
	private TextView tv_title;
	private View loadingView;
	/**
	 * iCurrent is the number of rows treated as downloaded and is written only from handler on the
	 * UI thread; iTotals is how many entries one load fetches, set to 1 in init.
	 */
	private int iCurrent,iTotals;
	private LoadRunnable loadRunnable;
	private GetUrlPicture gup=new GetUrlPicture();
	private	AdView adView;
	/**
	 * Message codes for handler: UPDATE_LISTVIEW carries the new downloaded count in arg1 and
	 * chains the next load, LOADEND_LISTVIEW carries the list size, NO_NETWORK shows a toast.
	 */
	public static final int UPDATE_LISTVIEW=1001;
	public static final int NO_NETWORK=1002;
	public static final int LOADEND_LISTVIEW=1003;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_category);
		// CategoryActivity01 must have set info_list before this screen starts; pinfolist is read
		// from it once here.
		info_list=CategoryActivity01.info_list;
		pinfolist=info_list.getList();
		init();
		loadRunnable=new LoadRunnable();
		// The flag is static, so a load still running from anywhere keeps this screen from
		// starting its own chain; a later scroll to the end can start one.
		if(!ObviDor_2.StateJudge.isloading){
			loadNext();
		}
		// Adds a banner ad to the adslayout container and requests its first ad.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");  
        LinearLayout ro = findViewById(R.id.adslayout);  
        ro.addView(adView);  
        adView.loadAd(new AdRequest());  
	}

	@Override
	protected void onDestroy() {
		// Drops the loads still waiting and starts no more; the download under way ends by itself.
		loadRunnable.executorService.shutdownNow();
		super.onDestroy();
	}

	private void init(){
		// Rows already counted in ObviDor_2.Image.count are treated as downloaded.
		iCurrent=ObviDor_2.Image.count;
		iTotals=1;
		tv_title=findViewById(R.id.txt_listview_title);
		tv_title.setText(getResources().getString(R.string.app_name));
		LayoutInflater lm=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView=lm.inflate(R.layout.isloading, null);
		adapter=new ListAdapter(this);
		listview=findViewById(R.id.listview_spot);
		// Added before setAdapter and not selectable, so it takes no clicks; it stays until
		// LOADEND_LISTVIEW removes it.
		listview.addFooterView(loadingView, null, false);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new MyScrollListener());
		listview.setOnItemClickListener(new ListviewItemClickListener());
	}
	
	// At least 6 rows are shown, never more than the list holds
	private int getSize(){
		// With 20 entries: iCurrent 3 gives 6, iCurrent 10 gives 10, iCurrent 25 gives 20; a null
		// or empty list gives 0.
		return (pinfolist!=null&&pinfolist.size()>0)?(iCurrent < 6?Math.min(6, pinfolist.size()):(iCurrent >=pinfolist.size()?pinfolist.size():iCurrent)):0;
	}
	
	private void loadNext(){
		loadRunnable.loadBitmap();
	}
	
	/**
	 * The row count comes from getSize, so rows appear only as iCurrent grows; each row shows a
	 * cached image, the name with underscores as spaces, and its picture count.
	 */
	public class ListAdapter extends BaseAdapter{
		
		private Context context;
		public ListAdapter(Context context){
			this.context=context;
		}
		
		public int getCount() {
			return getSize();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the PictureInfo.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap mbitmap;
			ViewHolder holder=null;
			// A new row view keeps its three child views in its tag, so a recycled row skips the
			// lookups.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(LVCategoryActivity.this).inflate(R.layout.listview_category_item, null);
				holder.list_iv_item=convertView.findViewById(R.id.list_iv_item);
				holder.list_name_item=convertView.findViewById(R.id.list_name_item);
				holder.list_count_item=convertView.findViewById(R.id.list_count_item);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			try {
				
				String strUrl=pinfolist.get(position).getUrl();
				// The name keeps the leading slash, so for a URL ending in /b.jpg the file looked
				// for is Temp_Dir followed by "/b.jpg".
				String strFileName=strUrl.substring(strUrl.lastIndexOf("/"));
				File file=new File(ObviDor_2.Temp_Dir+strFileName);
				// While the file is missing or cannot be decoded the row shows the loading_src
				// placeholder; a later notifyDataSetChanged redraws it once the file is readable.
				if (file.exists()) {
					FileInputStream input=new FileInputStream(file);
					mbitmap=BitmapFactory.decodeStream(input);
					if(mbitmap!=null){
					// Scales against a 480 by 800 base: on a 720-wide screen a 240-pixel-wide
					// image becomes 360 wide, and the height gets 10 extra pixels.
					int w=(int)(mbitmap.getWidth()*ObviDor_2.SCREEN.width/480.0);
					int h=(int)(mbitmap.getHeight()*ObviDor_2.SCREEN.height/800.0+10.0);
					Bitmap bitmap=Bitmap.createScaledBitmap(mbitmap, w, h, true);
					holder.list_iv_item.setImageBitmap(bitmap);
					}else {
						holder.list_iv_item.setImageResource(R.drawable.loading_src);
					}
					input.close();
				}else {
					holder.list_iv_item.setImageResource(R.drawable.loading_src);
				}
				
			} catch (FileNotFoundException e) {
				// On a read failure the image view keeps whatever the recycled row showed; the
				// text below is still set.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String strName=getCategoryName(position).replaceAll("_", " ");
			holder.list_name_item.setText(strName);
			holder.list_count_item.setText(getCategoryCount(position)
					+context.getResources().getText(R.string.txt_pics));
			return convertView;
		}
		
		private String getCategoryName(int iIndex){	
			PictureInfo pictureinfo=pinfolist.get(iIndex);
			return pictureinfo.getName();
		}
		
		private String getCategoryCount(int iIndex){	
			PictureInfo pictureinfo=pinfolist.get(iIndex);
			return pictureinfo.getCount();
		}

		public final class ViewHolder{
			public ImageView list_iv_item;
			public TextView list_name_item;
			public TextView list_count_item;
		}

	}


	private class LoadRunnable{
		
		/**
		 * A single worker thread runs one load at a time, so the shared i and number fields are
		 * never written by two loads at once. It ends with the screen, in onDestroy.
		 */
		private ExecutorService executorService=Executors.newSingleThreadScheduledExecutor();
    	/**
    	 * Index and end bound of the running load, kept as fields so the finally block can read
    	 * number.
    	 */
    	private int i;
    	private int number;
    	private GetUrlPicture gup=new GetUrlPicture();
    	
    	public Bitmap loadBitmap(){
    		// The screen is gone: the load chain ends here.
    		if(executorService.isShutdown()){
    			return null;
    		}
    		executorService.submit(new Runnable() {	
				public void run() {
					try {
						System.out.println(ObviDor_2.Image.count+" "+listview.getCount());
						// Set on the worker thread and read on the UI thread by onCreate and the
						// scroll listener so that no second load is started meanwhile.
						ObviDor_2.StateJudge.isloading=true;
						// With 10 entries and iTotals 1: iCurrent 4 gives number 5 and downloads
						// entry 4 only; iCurrent 9 gives number 10, the list size, so the finally
						// block sends LOADEND_LISTVIEW.
						number=(iCurrent+iTotals>=pinfolist.size())?pinfolist.size():(iCurrent+iTotals);
						for(i=iCurrent;i<number;i++){
							gup.saveurlbmp(pinfolist.get(i).getUrl());
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}finally{
						// This runs also when a download throws, so the flag is cleared and a
						// message still goes out with number; the next load then starts past the
						// failed entry.
						ObviDor_2.StateJudge.isloading=false;
						if(number==pinfolist.size()){
							Message msg=handler.obtainMessage();
							msg.what=LOADEND_LISTVIEW;
							msg.arg1=number;
							msg.sendToTarget();
						}else{
							Message msg=handler.obtainMessage();
							msg.what=UPDATE_LISTVIEW;
							msg.arg1=number;
							msg.sendToTarget();
						}
					}
				}
			});
    		return null;
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so messages are handled there, where
	 * iCurrent and the adapter change.
	 */
	Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE_LISTVIEW:
				iCurrent=msg.arg1;
				adapter.notifyDataSetChanged();
				// Starts the next load at once, so downloads go on batch after batch without
				// scrolling until LOADEND_LISTVIEW.
				loadNext();
				break;
			case NO_NETWORK:
				Toast.makeText(LVCategoryActivity.this, 
						R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case LOADEND_LISTVIEW:
				iCurrent=msg.arg1;
				listview.removeFooterView(loadingView);
				adapter.notifyDataSetChanged();
				break;
			}
			
		}
		
};
		
		class MyScrollListener implements AbsListView.OnScrollListener{

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("ye", firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
				// Starts a load when the last data row is the lowest visible one and not every
				// entry is shown yet; the adapter count leaves out the footer.
				if(totalItemCount>0&&listview!=null&&
						adapter.getCount()<pinfolist.size()&&adapter.getCount()==firstVisibleItem+visibleItemCount&&
						adapter.getCount()!=0){
					Log.d("ye", "adapter.count="+adapter.getCount());
					if(!ObviDor_2.StateJudge.isloading){
					loadNext();
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
		}
		
		class ListviewItemClickListener implements AdapterView.OnItemClickListener{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without an active network the tap only shows the no_network toast through
				// handler.
				if (JudgeNetwork()) {
					Intent intent=new Intent(LVCategoryActivity.this, MiddlePicture.class);
					// position matches pinfolist because the adapter's rows are its first getSize
					// entries in order.
					String name=pinfolist.get(position).getName();
					intent.putExtra("name", name);
					startActivity(intent);
				} else {
					Message msg=handler.obtainMessage();
					msg.what=NO_NETWORK;
					handler.sendMessage(msg);
				}
			}
			
		}
		
		/**
		 * Also records the result in the static ObviDor_2.StateJudge.no_network flag; no active
		 * network counts as not connected.
		 */
		private boolean JudgeNetwork(){
			ConnectivityManager connectivitymanager;
			boolean connected=false;
			connectivitymanager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo=connectivitymanager.getActiveNetworkInfo();
			if(netinfo!=null&&netinfo.isAvailable()){
				ObviDor_2.StateJudge.no_network=false;
				connected=true;
			}else{
				ObviDor_2.StateJudge.no_network=true;
				connected=false;
			}
			return connected;
		}

}
