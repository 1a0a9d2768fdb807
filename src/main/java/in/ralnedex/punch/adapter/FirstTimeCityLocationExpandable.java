/*
 * Backs a flat list of cities the user can pick, using the same row layout as the category picker.
 * Each bind shows a row as selected when its city id is a key in the selected-locations map. A tap
 * writes that map itself, adding or removing the key, and then tells the
 * SelectedLocationInterface. setSelectedLocationMap swaps in a new map and redraws every visible
 * row from it.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;

import java.util.HashMap;
import java.util.List;

public class FirstTimeCityLocationExpandable extends BaseAdapter {
	private Activity context;
	HashMap<String, List<CityEntity>> cityLocationMap;
	List<CityEntity> listCity;
	/**
	 * Keyed by city id. It is read on every bind and written on every tap, so it is the single
	 * record of which rows show as selected.
	 */
	private HashMap<String, CityEntity> seletedLocations;
	SelectedLocationInterface selectedInterface;
	private int white;
	private int gray;
	private int parentGray;

	public FirstTimeCityLocationExpandable(Activity context,
			List<CityEntity> listCity,
			HashMap<String, List<CityEntity>> cityLocationMap,
			HashMap<String, CityEntity> seletedLocations,
			SelectedLocationInterface selectedInterface) {
		this.context = context;
		this.listCity = listCity;
		this.cityLocationMap = cityLocationMap;
		this.seletedLocations = seletedLocations;
		this.selectedInterface = selectedInterface;

		white = context.getResources().getColor(R.color.White);
		gray = context.getResources().getColor(R.color.gray_location);
		parentGray = context.getResources().getColor(R.color.gray_city);
	}

	public int getCount() {
		// The row count comes from listCity alone; cityLocationMap has no part in which rows are
		// shown.
		return this.listCity.size();
	}

	public Object getItem(int groupPosition) {
		return this.listCity.get(groupPosition);
	}

	public long getItemId(int groupPosition) {
		return groupPosition;
	}

	public View getView(int groupPosition, View convertView,
			ViewGroup parent) {

		final CityEntity parentCity = (CityEntity) getItem(groupPosition);
		Log.e("parent city", parentCity.toString());
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.preference_selection_adapter, null);
		}
		// These lookups run on every bind because the row holds no ViewHolder. Finding the views
		// again each time keeps the listener below tied to this row's own views.
		final TextView t = (TextView) convertView.findViewById(R.id.city_name);
		t.setText(parentCity.getCityName());
		final ImageView check = (ImageView) convertView
				.findViewById(R.id.city_check);
		check.setVisibility(View.VISIBLE);

		// The row shows what the selected map holds (the preselected city too).
		boolean sel = seletedLocations.containsKey(parentCity.getCityId());
		t.setTag(sel ? "selected" : "notselected");
		t.setTextColor(sel ? white : Color.parseColor("#C0C0C0"));
		t.setTypeface(MainApplication.tfNormal, sel ? Typeface.BOLD : Typeface.NORMAL);
		if (sel)
			check.setImageResource(R.drawable.tick_white);
		else
			check.setImageDrawable(null);
		// The listener is rebuilt each bind so that it captures the parentCity now shown. It
		// branches on the tag, which was just set from the map, so the first tap always does the
		// opposite of what the map holds.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (t.getTag().equals("notselected")) {
					t.setTag("selected");
					check.setImageResource(R.drawable.tick_white);
					t.setTextColor(white);
					t.setTypeface(MainApplication.tfNormal, Typeface.BOLD);
					
					// The map is updated before the interface is called. A listener that reads
					// this same map therefore already sees the city as added.
					seletedLocations.put(parentCity.getCityId(), parentCity);
					selectedInterface.addLocation(parentCity);
					Log.e("parentCity added", parentCity.getCityName() + "");
					

				} else {
					t.setTag("notselected");
					t.setTextColor(Color.parseColor("#C0C0C0"));
					t.setTypeface(MainApplication.tfNormal, Typeface.NORMAL);
					check.setImageDrawable(null);

					// Removal mirrors the add path: the key leaves the map first and the interface
					// is told afterwards.
					seletedLocations.remove(parentCity.getCityId());
					selectedInterface.removeLocation(parentCity);
					Log.e("parentCity removed", parentCity.getCityName() + "");
				}
			}
		});

		 
		return convertView;
	}

	/**
	 * Returns the same element as getItem for the same position.
	 */
	public Object getGroup(int groupPosition) {

		return this.listCity.get(groupPosition);
	}

	/**
	 * Replaces the reference rather than copying entries, so later taps write into the caller's
	 * new map. notifyDataSetChanged makes every visible row rebind and re-read its selection from
	 * that map.
	 */
	public void setSelectedLocationMap(
			HashMap<String, CityEntity> selectedLocationHashMap) {
		seletedLocations = selectedLocationHashMap;
		notifyDataSetChanged();

	}

	/**
	 * Only swaps the reference and triggers no redraw, since what the rows show comes from
	 * listCity.
	 */
	public void setCityLocationMap(
			HashMap<String, List<CityEntity>> cityLocationMap) {
		this.cityLocationMap = cityLocationMap;
	}

}
