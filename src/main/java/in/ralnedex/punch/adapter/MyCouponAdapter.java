/*
 * Renders reward coupons as rows showing a title, description, points and an image fetched with
 * AQuery. Rows are recycled through a ViewHolder kept in the row's tag. Every bind rewrites the
 * text views and starts the image loads from the RewardsEntity at that position, so nothing from a
 * previous position stays on screen.
 */
package in.ralnedex.punch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.RewardsEntity;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<RewardsEntity> coupons;
	private AQuery aQuery;

	public MyCouponAdapter(Context context, List<RewardsEntity> coupons) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.coupons = coupons;
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		RewardsEntity reward = coupons.get(position);
		// The views are looked up only on first inflation. Later binds of a recycled row take them
		// from the holder.
		if (vi == null) {
			vi = inflater.inflate(R.layout.adapter_rewards, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.rewardDesc = (TextView) vi.findViewById(R.id.reward_description);
			viewHolder.rewardPoints = (TextView) vi.findViewById(R.id.reward_points);
			viewHolder.rewardImage = (ImageView) vi.findViewById(R.id.reward_image);
			viewHolder.rewardTitle = (TextView) vi.findViewById(R.id.reward_title);

			vi.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) vi.getTag();

		// All three text views get the app's tfNormal typeface on every bind, alongside their
		// text.
		holder.rewardTitle.setText(reward.getRewardTitle());
		holder.rewardTitle.setTypeface(MainApplication.tfNormal);
		holder.rewardDesc.setText(reward.getRewardDesription());
		holder.rewardDesc.setTypeface(MainApplication.tfNormal);
		holder.rewardPoints.setText(reward.getRewardPoints());
		holder.rewardPoints.setTypeface(MainApplication.tfNormal);

		// round gives rounded corners of 100. targetWidth asks AQuery to scale the image toward
		// 100 pixels wide. Only the file cache is used, not the memory cache.
		ImageOptions options = new ImageOptions();
		options.round  = 100;
		options.targetWidth = 100;
		options.memCache = false;
		options.fileCache = true;
		aQuery.id(holder.rewardImage).image(reward.getRewardImage(), options);
		
			// This second load of the same URL uses neither cache and has no target width. Its
			// callback puts the bitmap on the ImageView itself and then calls the default callback
			// handling.
			aQuery.id(holder.rewardImage).image(reward.getRewardImage(), false, false, 0, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				iv.setImageBitmap(bm);
				super.callback(url, iv, bm, status);
			}
		});
		return vi;
	}

	/**
	 * Holds one row's image and three text views so that binds avoid repeated lookups.
	 */
	private class ViewHolder {
		ImageView rewardImage;
		TextView rewardPoints, rewardTitle, rewardDesc;
	}
}
