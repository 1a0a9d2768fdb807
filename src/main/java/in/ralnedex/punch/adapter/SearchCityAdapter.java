/*
 * Binds a list of CityEntity objects to rows of the city_adapter layout, showing each city's name
 * in one fixed unselected style. A recycled row is reused when the list supplies one, and a new
 * row is inflated otherwise. Item ids are just row positions. The list passed in is held by
 * reference, so changes to it appear once the adapter is notified.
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
import in.ralnedex.punch.entity.CityEntity;

import java.util.List;

public class SearchCityAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<CityEntity> cities;
	Activity activity;
	private AQuery aquery;
	protected int selectedColor;
	protected int white;
	protected int background;

	public SearchCityAdapter(Activity activity,
			List<CityEntity> cities) {
		this.activity = activity;
		this.cities = cities;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aquery = new AQuery(activity);
		selectedColor = activity.getResources().getColor(
				R.color.category_selected);
		white = activity.getResources().getColor(R.color.White);
		background = activity.getResources().getColor(R.color.BACKGROUND);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so both child views are looked up with findViewById on every
		// bind.
		final CityEntity c = cities.get(position);
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.city_adapter, null);

		}

		TextView t = (TextView) convertView
				.findViewById(R.id.city_adapter_text);
		t.setText(c.getCityName());

		ImageView check = (ImageView) convertView
				.findViewById(R.id.city_adapter_button);

		// Every row gets the same look: a visible check view with its image cleared, a fixed text
		// color and the normal typeface. A recycled row therefore never keeps styling from the row
		// it showed before.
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
