/*
 * Shows the pictures described by the PictureInfoList passed in the intent as a grid titled with
 * the app name, and opens MiddlePicture with the name of the tapped entry. The adapter and
 * listeners are built in onStart(), so they are made again each time the activity becomes visible.
 */
package com.WelmeTo;

import MyAdapter.ListAdapter;

import ObviDor.ObviDor_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.MyInfo.PictureInfo;
import com.MyInfo.PictureInfoList;
import com.drabetro.mt3dNature.R;

import java.util.List;

public class CategoryActivity extends Activity{

	private static int count=ObviDor_2.Category.count;
	/**
	 * Static, so its ObviDor_2.Category.count slots are shared by every instance and kept across
	 * activity instances.
	 */
	public static Bitmap[] bitmaps = new Bitmap[count];
	private ListAdapter adapter;
	private GridView gridview;
	private TextView tv_title;
	private List<PictureInfo> pinfolist;	
	private View loadingView;
	private PictureInfoList info_list;
	
	/**
	 * Receives the messages posted from the scroll listener and only passes them to the base
	 * class.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
		// The intent must carry info_list; without it the cast yields null and getList() throws.
		info_list = (PictureInfoList) getIntent().getSerializableExtra("info_list");
		pinfolist = info_list.getList();
		Log.d("ye",""+pinfolist.size());
		init();
	}

	private void init() {
		
		tv_title=findViewById(R.id.txt_grid_title);
		tv_title.setText(getResources().getString(R.string.app_name));

	}
	
	protected void onStart() {
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.category_element, null);

		adapter = new ListAdapter(this,pinfolist);
		gridview = findViewById(R.id.gridview);

		gridview.setAdapter(adapter);

		gridview.setOnScrollListener(new MyScrollListener());

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CategoryActivity.this, MiddlePicture.class);
				// arg2, the grid position, is taken as an index into pinfolist.
				String name = pinfolist.get(arg2).getName();
				
				intent.putExtra("name",name);
				CategoryActivity.this.startActivity(intent);
				
			}
			
		});
		
		super.onStart();
	}
	
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			Log.d("ye",""+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
			
			// A message is posted on each scroll callback while the grid has items and the
			// adapter's count is at least the grid's count.
			if(totalItemCount>0 && gridview!=null){
				if(adapter.getCount() >= gridview.getCount()){
					Message msg = handler.obtainMessage();
					msg.sendToTarget();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d("ye",""+scrollState);
			
		}
		
	}

}
