/*
 * Holds app-wide constants and shared state: server addresses, storage directories and thumbnail
 * size as interface constants, plus nested classes whose static fields act as global variables
 * that any class can read and change. Because they are declared in an interface, the nested
 * classes are implicitly public and static, while their own fields stay mutable unless marked
 * final. MainAdapter, for example, reads StateJudge.no_network each time the online menu button is
 * clicked.
 */
package ObviDor;

import android.graphics.Bitmap;

import com.google.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ObviDor_2 {
	public static final String URL = "http://wallpaper-server.example/wallpaperhz/";
	public static final String URLINDEX = "http://wallpaper-server.example/wallpaperhz/index1.xml";
	/**
	 * Every directory constant below sits under this one, and SM_Dir and Change_Dir are in turn
	 * inside Large_Dir.
	 */
	public static final String SavePath = "/sdcard/jjwallpapers/";
	public static final String Large_Dir = "/sdcard/jjwallpapers/images/";
	public static final String SM_Dir = "/sdcard/jjwallpapers/images/sm/";
	public static final String Change_Dir = "/sdcard/jjwallpapers/images/change/";
	public static final String Temp_Dir = "/sdcard/jjwallpapers/temp/";
	public static final int sm_width = 320;
	public static final int sm_height = 240;

	static class Image {
		public static List<Bitmap> bmplist = new ArrayList<Bitmap>(); // bitmap集合
		public static Map<String, Bitmap> bmpHashlist = new HashMap<String, Bitmap>(); // 哈希bitmap集合
		public static int count = 0;
		public static double load_process;
		public static int SHOW_PROCESS = 12345;
		public static int load_progress = 0;
		/**
		 * 1024 * 4, that is 4096.
		 */
		public static int ByteSize = 1024 * 4;
	}

	static class Category {
		public final static String scenery = "scenery";
		public final static String character = "character";
		public final static String othe = "other";
		public static int count = 3; // 类别总数
		public static Bitmap bitmaps[];
	}

	static class StateJudge {
		public static boolean isloading = false;
		public static boolean isover = false;
		/**
		 * While this is true, the online button in MainAdapter only shows a toast instead of
		 * opening the category screen.
		 */
		public static boolean no_network = false;
		public static boolean bSingleAlbum = true; // false 为壁纸相册，true为壁纸下载预览
	}

	static class MyAddView {
		// 壁纸分类列表广告码
		public static final String MY_AD_CATEGORY_LIST_ID = "YOUR_AD_UNIT_ID_1";
		// 下载壁纸中级广告码
		public static final String MY_AD_CATEGORY_MIDDLE_ID = "YOUR_AD_UNIT_ID_2";
		// 下载壁纸中级广告码
		public static final String MY_AD_DOWNLOADMIDDLE_ID = "YOUR_AD_UNIT_ID_1";
		// 下载缩略图广告码
		public static final String My_AD_DOWNLOADTHUMB_ID = "YOUR_AD_UNIT_ID_2";
	}

	static class SCREEN {
		public static int size = 0;
		public static int sizeflags = 0;
		public static double width = 0;
		public static double height = 0;
		public static double density = 0.0;
	}

	static class ADTYPE {
		/**
		 * Stays null until other code assigns a size.
		 */
		public static AdSize adsize = null;
	}

	static class ThumbImages {
		public static final int number = 60; // 坚持有几张缩略图
		public static final int zipnumber = 3; // 每次解压多少个zip包
		/**
		 * Where File.separator is a slash, this equals SavePath.
		 */
		public static final String ThumbSavePath = "/sdcard/jjwallpapers" + File.separator;
		public static String thumbpath = "com.jjwallpaper.xxx/thumb"; // 缩略图目录
		public static String zippath = "com.jjwallpaper.xxx/zip"; // zip包目录
		public static String judgepath = "com.jjwallpaper.xxx/judge"; // 判断是否解压的文件
		public static List<Integer> thumb_list = new ArrayList<Integer>(); // 用于记录下载的缩略图
		public static boolean bSingleAlbum = true; // 单壁纸相册模式
	}
}
