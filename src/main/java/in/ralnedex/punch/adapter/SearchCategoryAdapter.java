/*
 * Lists category names in rows of the city_adapter layout, each with a check image. Every bind
 * resets a row to its unselected look: a visible but empty check image, gray text in the app's
 * normal typeface, and the tag "notselected" on the text view. As a result, a recycled row never
 * carries a selection style into another position.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CategoryEntity;

import java.util.List;

public class SearchCategoryAdapter extends BaseAdapter {

	/**
	 * Colors are resolved once from resources in the constructor and kept protected so subclasses
	 * can read them.
	 */
	protected int background, white, selectedColor;
	Activity activity;
	List<CategoryEntity> categories;
	LayoutInflater inflater;
	private AQuery aquery;

	public SearchCategoryAdapter(Activity activity,
			List<CategoryEntity> categories) {
		this.activity = activity;
		this.categories = categories;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.aquery = new AQuery(activity);
		this.selectedColor = activity.getResources().getColor(
				R.color.category_selected);
		this.white = activity.getResources().getColor(R.color.White);
		this.background = activity.getResources().getColor(R.color.BACKGROUND);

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
		// Ids are simply positions, matching the list order rather than anything in the category.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CategoryEntity c = categories.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.city_adapter, null);

		TextView t = (TextView) convertView.findViewById(R.id.city_adapter_text);

		t.setText(c.getName());
		ImageView check = (ImageView) convertView
				.findViewById(R.id.city_adapter_button);

		// The check is made visible but its drawable is cleared below, so it takes its space
		// without showing a mark.
		check.setVisibility(View.VISIBLE);
		t.setTag("notselected");
		t.setTypeface(MainApplication.tfNormal, Typeface.NORMAL);
		t.setTag("notselected");
		t.setTextColor(Color.parseColor("#686868"));
		t.setTypeface(MainApplication.tfNormal, Typeface.NORMAL);
		check.setImageDrawable(null);
		return convertView;
	}
}
