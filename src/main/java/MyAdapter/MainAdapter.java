/*
 * Builds the main menu: one entry per item of the category_types string array, each an image
 * button with a fixed drawable and a label, whose click starts one of four actions chosen by
 * position. The PictureInfoList handed to the constructor is only forwarded to the online category
 * screen. The shared static StateJudge.no_network flag decides whether that screen may open.
 */
package MyAdapter;

import ObviDor.ObviDor_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.WelmeTo.LVCategoryActivity;
import com.WelmeTo.ThumbActivity;
import com.MyInfo.PictureInfoList;
import com.drabetro.mt3dNature.R;

public class MainAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Indexed by position alongside strings, so the string array must not have more than these
	 * four entries.
	 */
	private int[] buttons = new int[] {
											R.drawable.local_change,
											R.drawable.online_change,
											R.drawable.recommend_change,
											R.drawable.share_change
									  };
	private String[] strings = null;
	private PictureInfoList info_list = new PictureInfoList();

	public MainAdapter(Context context, PictureInfoList info_list) {
		this.context = context;
		this.info_list = info_list;
		// Labels are read once here; getCount and getView both depend on this array having been
		// set.
		strings = context.getResources().getStringArray(R.array.category_types);
	}

	public int getCount() { // 取得个数
		return strings.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 改写方法
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_element, null);
			holder.main_btn = convertView.findViewById(R.id.main_btn);
			holder.main_txt = convertView.findViewById(R.id.main_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.main_btn.setBackgroundResource(buttons[position]);
		holder.main_txt.setText(strings[position]);

		// A new listener is attached on every getView call and replaces any listener left on a
		// recycled row, so the captured position matches the row now shown.
		holder.main_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent1;
				switch(position) {
				case 0:
					intent1 = new Intent().setClass(context, ThumbActivity.class);
					context.startActivity(intent1);
					break;
				case 1:
					// Read at click time, so the flag's value when the button is pressed, not when
					// the row was built, decides between the toast and the category screen.
					if (ObviDor_2.StateJudge.no_network) {
						Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
					} else {
						intent1 = new Intent().setClass(context, LVCategoryActivity.class);
						intent1.putExtra("info_list", info_list);
						context.startActivity(intent1);
					}
					break;
				case 2:
					String myName = "samplepublisher";
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:" + myName));
					context.startActivity(installIntent);
					break;
				case 3:
					Intent intentShare = new Intent(Intent.ACTION_SEND);
					// An empty recipient array leaves the To field blank; the subject and body
					// come from string resources, and the chooser lets the user pick any app that
					// accepts plain text.
					intentShare.putExtra(Intent.EXTRA_EMAIL, new String[]{});
					intentShare.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.txt_mailcontent));
					intentShare.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.txt_mailsubject));
					intentShare.setType("text/plain");
					context.startActivity(Intent.createChooser(intentShare, context.getResources().getString(R.string.txt_choice)));
					break;
				}
			}
		});

		return convertView;
	}

	// 内部类控制试图
	public final class ViewHolder {
		public ImageButton main_btn;
		public TextView main_txt;
	}
}
