/*
 * Shows the image files of a given array as square thumbnails in a grid, starting with the last
 * file in the array. Each call builds a new ImageView and ignores convertView, and it decodes the
 * file from disk every time its cell is requested.
 */
package MyAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.mt3dNature.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbAdapter extends BaseAdapter {
	private File[] files;
	private int width;
	private int height;
	/**
	 * Positions map in reverse: position 0 shows the last of files, files[number].
	 */
	private int number;
	private Context context;

	public ThumbAdapter(Context context, File[] files, int width, int height) {
		this.files = files;
		// With five files, number is 4, so position 0 reads files[4] and position 4 reads
		// files[0]; an empty array gives -1, but getCount then returns 0, so no cell is requested.
		this.number = files.length - 1;
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public int getCount() {
		return files.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ImageView imageView;

		File file = files[number - position];
		imageView = new ImageView(context);
		// For example, a width of 480 gives 160 by 160 cells. A missing file leaves the cell empty.
		imageView.setLayoutParams(new AbsListView.LayoutParams(width / 3, width / 3)); // 设置每个缩略图的大小
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 缩放图片
		imageView.setBackgroundResource(R.drawable.paper_bg); // 缩略图背景
		imageView.setPadding(2, 2, 2, 2);
		try {
			// 添加缩略图到view显示
			FileInputStream fileinputstream = new FileInputStream(file);
			// decodeStream returns null for data it cannot decode, and setImageBitmap(null) then
			// leaves only the background showing.
			Bitmap bitmap = BitmapFactory.decodeStream(fileinputstream);
			fileinputstream.close();
			imageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imageView;
	}
}
