/*
 * Supplies the rows of a sliding side menu from an array of titles, drawing each row with a plain
 * or a highlighted icon taken from two parallel drawable arrays. The caller marks one row through
 * setSelected, which stores the position and asks the list to redraw. getView then compares each
 * row's position with it. Rows are recycled through a ViewHolder kept in the row view's tag, so
 * child lookups happen only when a row is first inflated.
 */
package in.ralnedex.punch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;

public class SlidingListAdapter extends BaseAdapter {

	private String[] slidingList;
	Context context;

	/**
	 * Icons are indexed by row position, so each title in slidingList needs an entry at the same
	 * index here and in imagesSelected.
	 */
	private int images[] = { R.drawable.slide_home, R.drawable.slide_category,
			R.drawable.slide_city, R.drawable.slide_reward,R.drawable.mypost_unsel ,
			R.drawable.slide_setting, R.drawable.slide_share,
			R.drawable.slide_partner, R.drawable.slide_rate };

	private int imagesSelected[] = { R.drawable.slide_home_sel,
			R.drawable.slide_category_sel, R.drawable.slide_city_sel,
			R.drawable.slide_reward_sel,
			R.drawable.mypost_sel, R.drawable.slide_setting_sel,
			R.drawable.slide_share_sel, R.drawable.slide_partner_sel,
			R.drawable.slide_rate_sel, R.drawable.slide_setting_sel };

	/**
	 * Starts at 0, so the first menu row is highlighted until setSelected is called.
	 */
	private int selected;

	LayoutInflater inflater;

	public SlidingListAdapter(Context _context, String[] slidingList) {
		this.slidingList = slidingList;
		this.context = _context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return slidingList.length;
	}

	@Override
	public Object getItem(int position) {
		return slidingList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.sliding_menu_adapter, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) vi.findViewById(R.id.sliding_menu_item);
			viewHolder.image = (ImageView) vi.findViewById(R.id.sliding_menu_image);
			viewHolder.backgroud = vi.findViewById(R.id.menu_background);
			vi.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) vi.getTag();

		holder.text.setText(slidingList[position]);

		holder.text.setTypeface(MainApplication.tfNormal);
		// Both branches set the background, icon and text color. A recycled row last drawn as
		// selected is therefore fully reset when it is reused for another position.
		if (selected == position) {

			holder.backgroud.setBackgroundResource(R.drawable.menu_background);
			holder.image.setImageResource(imagesSelected[position]);

			holder.text.setTextColor(Color.parseColor("#CC504E"));

		} else {

			holder.backgroud.setBackgroundResource(R.color.BACKGROUND);

			holder.image.setImageResource(images[position]);

			holder.text.setTextColor(Color.parseColor("#E9E9E9"));

		}

		MainApplication.SetFonts(vi);
		return vi;

	}

	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, so the old and new selected
	 * rows swap styles. For example, setSelected(2) highlights the third title and returns the
	 * first one to the plain look.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	static class ViewHolder {

		TextView text;
		ImageView image;
		View backgroud;

	}

}
