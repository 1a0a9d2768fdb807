/*
 * An expandable list adapter that shows cities as groups, with each group's children looked up in
 * cityLocationMap by the group's city id. A row is drawn as selected when its city id is a key in
 * seletedLocations: it gets a tick and the color value, while other rows get no tick and the gray
 * value. The adapter only reflects the maps. setSelectedLocationMap swaps the selection and
 * redraws, but setCityLocationMap only swaps the map and does not redraw.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CityEntity;

import java.util.HashMap;
import java.util.List;

public class CityLocationExpandableAdapter extends BaseExpandableListAdapter {

	private Activity context;
	List<CityEntity> listCity;
	/**
	 * Maps a group's city id to the child entries listed under it.
	 */
	HashMap<String, List<CityEntity>> cityLocationMap;
	/**
	 * Keyed by city id; both group and child rows check their own id against it.
	 */
	private HashMap<String, CityEntity> seletedLocations;
	public int color;;
	public int gray;;

	public CityLocationExpandableAdapter(Activity context,
			List<CityEntity> listCity,
			HashMap<String, List<CityEntity>> cityLocationMap,
			HashMap<String, CityEntity> seletedLocations) {
		this.context = context;
		this.listCity = listCity;
		this.cityLocationMap = cityLocationMap;
		this.seletedLocations = seletedLocations;
		// color is used for selected rows and gray for unselected ones.
		this.color = context.getResources().getColor(R.color.GREY_TEXT);
		this.gray = context.getResources().getColor(R.color.gray_1);
	
	}

	public Object getChild(int groupPosition, int childPosititon) {
		// A group with no entry in cityLocationMap reports zero children below, so this lookup is
		// only reached for groups that have a list.
		return cityLocationMap.get(listCity.get(groupPosition).getCityId())
				.get(childPosititon);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		CityEntity childLocation = (CityEntity) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.city_adapter, null);
		}
		TextView cityName = (TextView) convertView
				.findViewById(R.id.city_adapter_text);
		ImageView plusImage = (ImageView) convertView
				.findViewById(R.id.city_adapter_button);
		cityName.setText(childLocation.getCityName());
		cityName.setTypeface(MainApplication.tfNormal);
		// Both branches set the image and the text color, so a recycled row never keeps another
		// row's tick.
		if (seletedLocations.containsKey(childLocation.getCityId())) {
			plusImage.setImageResource(R.drawable.tick);
			cityName.setTextColor(color);
		} else {
			plusImage.setImageDrawable(null);
			cityName.setTextColor(gray);
		}
		
		
		
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// A group whose city id has no entry counts as having zero children instead of failing.
		return cityLocationMap.get(listCity.get(groupPosition).getCityId()) != null ? cityLocationMap
				.get(listCity.get(groupPosition).getCityId()).size() : 0;
	}

	public void setCityLocationMap(
			HashMap<String, List<CityEntity>> cityLocationMap) {
		// The caller must call notifyDataSetChanged after this for the list to show the new
		// children.
		this.cityLocationMap = cityLocationMap;
	}

	public Object getGroup(int groupPosition) {
		return listCity.get(groupPosition);
	}

	public int getGroupCount() {
		return listCity.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {

		CityEntity parentCity = (CityEntity) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Group rows use a different layout from child rows, with their own text and tick
			// views.
			convertView = inflater.inflate(R.layout.preference_selection_adapter,
					null);
		}
		TextView t = (TextView) convertView.findViewById(R.id.city_name);
		t.setText(parentCity.getCityName());
		t.setTypeface(MainApplication.tfNormal);
		
		ImageView check = (ImageView) convertView.findViewById(R.id.city_check);
		// A group counts as selected only when its own city id is a key, regardless of whether any
		// of its children are selected.
		if (seletedLocations.containsKey(parentCity.getCityId())) {
			check.setImageResource(R.drawable.tick);
			t.setTextColor(color);
		} else {
			t.setTextColor(gray);
			check.setImageDrawable(null);
		}
		
		
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setSelectedLocationMap(
			HashMap<String, CityEntity> selectedLocationHashMap) {
		this.seletedLocations = selectedLocationHashMap;
		// The redraw re-applies the tick and color rule to every visible row with the new map.
		this.notifyDataSetChanged();
	}

}
