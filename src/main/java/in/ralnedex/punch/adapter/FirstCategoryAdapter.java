/*
 * Backs a list of categories the user can pick, each row showing a name and a tick. Every bind
 * reads whether the category's id is a key in the shared map and sets the row's tag, text colour,
 * weight and tick from that. A tap flips the state held in the tag and reports the category to the
 * SelectedCategoryInterface through addCategory or removeCategory. The adapter only reads the map
 * and never writes it.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.interfaces.SelectedCategoryInterface;

import java.util.List;
import java.util.Map;

public class FirstCategoryAdapter extends BaseAdapter {
	Activity activity;
	List<CategoryEntity> categories;
	SelectedCategoryInterface selectedInterface;
	LayoutInflater inflater;
	/**
	 * Keyed by category id. A key being present is the only thing that marks a row as selected
	 * when the row is bound.
	 */
	private Map<String, CategoryEntity> map;
	private AQuery aquery;
	protected int white;
	protected int background;
	private int gray;
	protected int selectedColor;

	public FirstCategoryAdapter(Activity activity,
			List<CategoryEntity> categories,
			SelectedCategoryInterface selectedInterface,
			Map<String, CategoryEntity> map) {
		this.activity = activity;
		this.categories = categories;
		this.selectedInterface = selectedInterface;
		this.map = map;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aquery = new AQuery(activity);
		selectedColor = activity.getResources().getColor(
				R.color.category_selected);

		// Selected rows get white text and unselected rows get gray_city text. Both colours are
		// resolved once here rather than on every getView.
		white = activity.getResources().getColor(R.color.White);
		gray = activity.getResources().getColor(R.color.gray_city);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CategoryEntity c = categories.get(position);
		// A recycled row is reused as is. That is safe because the tag, colour, typeface and tick
		// below are all reset from the map on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.preference_selection_adapter, null);
		}

		final TextView t = (TextView) convertView.findViewById(R.id.city_name);
		t.setText(c.getName());
		final ImageView check = (ImageView) convertView
				.findViewById(R.id.city_check);

		// the tag holds the row's selection state, taken from the map of picked categories
		boolean sel = map.containsKey(c.getCategoryId());
		t.setTag(sel ? "selected" : "notselected");
		t.setTextColor(sel ? white : gray);
		t.setTypeface(MainApplication.tfNormal, sel ? Typeface.BOLD : Typeface.NORMAL);
		if (sel)
			check.setImageResource(R.drawable.tick_white);
		else
			check.setImageDrawable(null);
		// A new listener is attached on every bind, so a recycled row reports the category it now
		// shows, not the one it was first inflated for. The click branches on the tag, not the
		// map, so repeated taps alternate between addCategory and removeCategory even if the map
		// itself never changes.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (t.getTag().equals("notselected")) {
					t.setTag("selected");
					check.setImageResource(R.drawable.tick_white);
					t.setTextColor(white);
					t.setTypeface(MainApplication.tfNormal, Typeface.BOLD);
					selectedInterface.addCategory(c);

				} else {
					t.setTag("notselected");
					t.setTextColor(gray);
					t.setTypeface(MainApplication.tfNormal, Typeface.NORMAL);
					check.setImageDrawable(null);
					selectedInterface.removeCategory(c);
				}
			}
		});

		return convertView;
	}

}
