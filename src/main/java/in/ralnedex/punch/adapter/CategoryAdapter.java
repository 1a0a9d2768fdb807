/*
 * A list adapter that turns each category into a toggle row. A tap flips the row between
 * unselected and selected. It does this through a tag on the row's TextView, a tick image and the
 * text style. It also keeps map, which is keyed by category id, in step and reports the change
 * through addCategory or removeCategory on selectedInterface. Recycled rows must not show the
 * previous item's state. So getView first resets each row to unselected and then re-applies the
 * selected look for ids found in map.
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
import in.ralnedex.punch.interfaces.SelectedCategoryInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

	Activity activity;
	List<CategoryEntity> categories;
	SelectedCategoryInterface selectedInterface;
	/**
	 * Holds the selected categories keyed by category id. With the second constructor it is the
	 * caller's own map, so taps change the caller's selection too.
	 */
	private Map<String, CategoryEntity> map;
	LayoutInflater inflater;
	private AQuery aquery;
	protected int selectedColor;
	protected int white;
	protected int background;

	/**
	 * Only this constructor sets background; the map starts empty, so no row starts out selected.
	 */
	public CategoryAdapter(Activity c,
			List<CategoryEntity> categories,
			SelectedCategoryInterface selectedInterface) {
		activity = c;
		this.categories = categories;
		this.selectedInterface = selectedInterface;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aquery = new AQuery(c);

		selectedColor = c.getResources().getColor(R.color.category_selected);
		white = c.getResources().getColor(R.color.White);
		background = c.getResources().getColor(R.color.BACKGROUND);
		map = new HashMap<String, CategoryEntity>();
	}
	

	/**
	 * Rows whose category id is a key in map are shown as selected when drawn, and taps update
	 * map; background is left at zero.
	 */
	public CategoryAdapter(Activity c,
			List<CategoryEntity> categories,
			SelectedCategoryInterface selectedInterface,Map<String, CategoryEntity> map) {
		activity = c;
		this.categories = categories;
		this.selectedInterface = selectedInterface;
		this.map =map;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aquery = new AQuery(c);

		selectedColor = c.getResources().getColor(R.color.category_selected);
		white = c.getResources().getColor(R.color.White);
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
		// The row position serves as the id, so ids are not tied to a category.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The category is resolved once here and captured by the click listener below, so the
		// listener acts on this position's item.
		final CategoryEntity c = categories.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.city_adapter, null);
	      final TextView t = (TextView) convertView.findViewById(R.id.city_adapter_text); 
	      t.setText(c.getName()); 
		ImageView check = (ImageView) convertView
				.findViewById(R.id.city_adapter_button);
		check.setVisibility(View.VISIBLE);
		final ImageView checks = check;
		 // The TextView tag is the only selection state the click listener reads. It is reset here
		 // so a recycled row does not carry the previous item's state.
		 t.setTag("notselected");
		 // a recycled row may still show the tick of its previous item
		 checks.setImageDrawable(null);
		
		 t.setTextColor(Color.parseColor("#C0C0C0"));
		 t.setTypeface(MainApplication.tfNormal,Typeface.NORMAL);
		// A new listener is set on every bind, replacing the one a recycled view held for its
		// earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For example, the first tap on an unselected row sets the tag to "selected",
				// shows the tick, bolds the text, puts the id into map and calls addCategory. A
				// second tap reverses each of these and calls removeCategory.
				if (t.getTag().equals("notselected")) {
					t.setTag("selected");
					checks.setImageResource(R.drawable.tick);
					t.setTextColor(Color.parseColor("#686868"));
					t.setTypeface(MainApplication.tfNormal,Typeface.BOLD);
				
					map.put(c.getCategoryId(), c);
					selectedInterface.addCategory(c);
				} else {
					t.setTag("notselected");
					t.setTextColor(Color.parseColor("#C0C0C0"));
					t.setTypeface(MainApplication.tfNormal,Typeface.NORMAL);
					
					checks.setImageDrawable(null);
					map.remove(c.getCategoryId());
					selectedInterface.removeCategory(c);
				}
			
			}
		});
		
		
		// This runs after the reset above, so only rows whose category id is already in map are
		// drawn as selected. It does not call the interface, so drawing never counts as a new
		// selection.
		if(map!=null&&map.containsKey(categories.get(position).getCategoryId())){
			 t.setTag("selected");
			 checks.setImageResource(R.drawable.tick);
			 t.setTextColor(Color.parseColor("#686868"));
			 t.setTypeface(MainApplication.tfNormal,Typeface.BOLD);
		
		}

		return convertView;
	}

}
