/*
 * Shows expression names as images, using GlobalMethod.getUnSelectedImageResource for each name. A
 * tap on an image passes that name to selectedInterface. setSelectedItem records one position and
 * redraws, and the row at that position also gets the image resource as its background. A
 * ViewHolder kept in each row's tag caches the ImageView across recycling.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.interfaces.SelectedExpressionInterface;
import in.ralnedex.punch.util.GlobalMethod;

import java.util.ArrayList;

public class ExpressionAdapter extends BaseAdapter {

	Activity activity;
	SelectedExpressionInterface selectedInterface;
	ArrayList<String> expressions;
	LayoutInflater inflater;
	/**
	 * A value of -1 means no row is marked as selected.
	 */
	int selectedPos = -1;

	public ExpressionAdapter(Activity c, ArrayList<String> expressions,
			SelectedExpressionInterface selectedInterface) {
		activity = c;
		this.expressions = expressions;
		this.selectedInterface = selectedInterface;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedItem(int position) {
		this.selectedPos = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View Vi = convertView;
		// Only a new row is inflated and tagged with a holder. Recycled rows reuse the ImageView
		// cached in their tag.
		if (Vi == null) {
			Vi = inflater.inflate(R.layout.photo_expression_adapter, null);
			holder = new ViewHolder();
			holder.image = (ImageView) Vi.findViewById(R.id.image);  

			Vi.setTag(holder);
		} else
			holder = (ViewHolder) Vi.getTag();
		
		holder.image.setImageResource(GlobalMethod.getUnSelectedImageResource(expressions.get(position)));
		
		if(position==selectedPos)
			holder.image.setBackgroundResource(GlobalMethod.getUnSelectedImageResource(expressions.get(position)));
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The name is read at tap time using the captured position.
				selectedInterface.selectedExpression(expressions.get(position));
			}
		});

		return Vi;
	}

	static class ViewHolder {

		ImageView image;

	}

}
