/*
 * Lists cities that the user can toggle. Picks are kept in a map keyed by city id, and each add or
 * remove is reported to the SelectedLocationInterface. A fresh row is inflated on every bind, so
 * each row starts as "notselected" and is then marked from the current-city check or from the map.
 * Between taps, a row's state lives only in the tag on its text view.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAdapter extends BaseAdapter {

	Activity activity;
	List<CityEntity> cities;
	LayoutInflater inflater;
	SelectedLocationInterface selectedInterface;
	String currentCityText;
	/**
	 * Keyed by city id. It is written on every tap and read on every bind to mark rows that were
	 * picked earlier.
	 */
	private Map<String, CityEntity> selectedMap;
	
	

	/**
	 * Without a map, only the current-city match is pre-selected; taps are kept in a new map.
	 */
	public LocationAdapter(Activity activity, List<CityEntity> locations,
			SelectedLocationInterface selectedInterface, String currentCityText) {
		this.activity = activity;
		this.cities = locations;
		this.selectedInterface = selectedInterface;
        this.currentCityText = currentCityText;
		this.selectedMap = new HashMap<String, CityEntity>();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Shares the caller's map, so taps write straight into it and cities already keyed there show
	 * as selected when first drawn.
	 */
	public LocationAdapter(Activity activity, List<CityEntity> locations,
			SelectedLocationInterface selectedInterface, String currentCityText,Map<String, CityEntity> selectedMap) {
		this.activity = activity;
		this.cities = locations;
		this.selectedInterface = selectedInterface;
		this.selectedMap = selectedMap;
        this.currentCityText = currentCityText;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call. Because of that, no tag,
		// colour or image can carry over from another position.
		View vi = inflater.inflate(R.layout.city_adapter, null);
		final TextView cityName = (TextView)vi.findViewById(R.id.city_adapter_text);
		final ImageView plusImage = (ImageView)vi.findViewById(R.id.city_adapter_button);
		
		cityName.setText(cities.get(position).getCityName());
		// This is the default state. The two checks below may override it before the row is
		// returned.
		cityName.setTag("notselected");
		// The click toggles on the tag and looks up the city by position at tap time. On add, the
		// city goes into selectedMap first and the interface is called after.
		vi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cityName.getTag().equals("notselected")){
					plusImage.setImageResource(R.drawable.selected);
					cityName.setTextColor(Color.parseColor("#e74c3c"));
					selectedMap.put(cities.get(position).getCityId(), cities.get(position));
					selectedInterface.addLocation(cities.get(position));
					cityName.setTag("selected");
				}
				else{
					plusImage.setImageDrawable(null);
					cityName.setTextColor(Color.parseColor("#000000"));
					cityName.setTag("notselected");
					selectedMap.remove(cities.get(position).getCityId());
					selectedInterface.removeLocation(cities.get(position));
 				}
			}
		});
		
		if(currentCityText!=null && cities.get(position).equals(currentCityText)){
			plusImage.setImageResource(R.drawable.selected);
			cityName.setTextColor(Color.parseColor("#e74c3c"));
			
			selectedInterface.addLocation(cities.get(position));			
			cityName.setTag("selected");	
		}
		
		// already selected cities are only marked, not added again
		if(selectedMap !=null && selectedMap.containsKey(cities.get(position).getCityId())){
			plusImage.setImageResource(R.drawable.selected);
			cityName.setTextColor(Color.parseColor("#e74c3c"));
			cityName.setTag("selected");	
		}

		
		// The row is returned with the listener already attached, so a tap sees whichever tag the
		// checks above left.
		return vi;
	}
	

}
