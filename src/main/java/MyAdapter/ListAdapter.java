/*
 * Fills a list view with category rows, each showing a name and a wallpaper count taken from the
 * PictureInfo at the same index of the list given to the constructor. The row count comes from the
 * public count field rather than from the list size. Rows 0 to count-1 each call
 * list.get(position), so the list must hold at least count entries.
 */
package MyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GetUrlPicture.GetUrlPicture;
import com.MyInfo.PictureInfo;
import com.drabetro.mt3dNature.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<PictureInfo> list; // 信息集合
	/**
	 * Public and mutable; getCount returns it, so changing it changes how many rows the view asks
	 * for and how far into list the rows read.
	 */
	public int count = 6; // 类别总数
	private GetUrlPicture gup = new GetUrlPicture();

	// 构造器
	public ListAdapter(Context context, List<PictureInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the position itself, not the PictureInfo at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 试图布局
		ViewHolder holder = null;
		// Only a fresh row inflates the layout and looks up its views; a recycled row gets them
		// back from the tag set here, which avoids repeating the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_category_item, null);
			holder.list_iv_item = convertView.findViewById(R.id.list_iv_item);
			holder.list_name_item = convertView.findViewById(R.id.list_name_item);
			holder.list_count_item = convertView.findViewById(R.id.list_count_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置资源
		holder.list_name_item.setText(getCategoryName(position));
		// getCategoryCount returns a String, so setText shows it as text rather than treating it
		// as a resource id.
		holder.list_count_item.setText(getCategoryCount(position));

		return convertView;
	}

	private String getCategoryName(int iIndex) {
		PictureInfo pictureinfo = list.get(iIndex);
		return pictureinfo.getName();
	}

	private String getCategoryCount(int iIndex) {
		PictureInfo pictureinfo = list.get(iIndex);
		return pictureinfo.getCount();
	}

	private String getCategoryURL(int iIndex) {
		PictureInfo pictureinfo = list.get(iIndex);
		return pictureinfo.getUrl();
	}

	// 内部类控制试图
	public final class ViewHolder {
		public ImageView list_iv_item; // 类别图标
		public TextView list_name_item; // 类别名称
		public TextView list_count_item; // 类别壁纸数目
	}
}
