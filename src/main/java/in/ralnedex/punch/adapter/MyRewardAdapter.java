/*
 * Shows a list of rewards as rows, each holding a title, a description, a points value and a
 * round-cornered image. getView inflates a row only when the list hands it no recycled view. It
 * caches the row's child views in a ViewHolder kept as the view's tag. It then refills every field
 * from the reward at that position, so a reused row never keeps an earlier reward's text or image.
 * The list is held by reference, not copied.
 */
package in.ralnedex.punch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.RewardsEntity;

import java.util.List;

public class MyRewardAdapter extends BaseAdapter {

	List<RewardsEntity> rewards;
	LayoutInflater inflater;
	private AQuery aQuery;

	public MyRewardAdapter(Context activity, List<RewardsEntity> rewards) {
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rewards = rewards;
		this.aQuery = new AQuery(activity);
	}

	@Override
	public int getCount() {
		// Count, item and id all index the same list, and the id is simply the position rather
		// than anything taken from the reward.
		return rewards.size();
	}

	@Override
	public Object getItem(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		RewardsEntity reward = rewards.get(position);

		// Child views are looked up only for freshly inflated rows; recycled rows already carry
		// their holder in the tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.adapter_rewards, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.rewardDesc = (TextView) vi
					.findViewById(R.id.reward_description);
			viewHolder.rewardPoints = (TextView) vi
					.findViewById(R.id.reward_points);
			viewHolder.rewardImage = (ImageView) vi
					.findViewById(R.id.reward_image);
			viewHolder.rewardTitle = (TextView) vi
					.findViewById(R.id.reward_title);
			vi.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();
		holder.rewardTitle.setText(reward.getRewardTitle());
		holder.rewardTitle.setTypeface(MainApplication.tfNormal);
		holder.rewardDesc.setText(reward.getRewardDesription());
		holder.rewardDesc.setTypeface(MainApplication.tfNormal);
		holder.rewardPoints.setText(reward.getRewardPoints());
		holder.rewardPoints.setTypeface(MainApplication.tfNormal);
		// ImageOptions.round sets a corner radius of 100 so the image appears round, and AQuery
		// loads the URL into the row's ImageView asynchronously.
		ImageOptions options = new ImageOptions();
		options.round = 100;
		aQuery.id(holder.rewardImage).image(reward.getRewardImage(), options);

		return vi;
	}

	private class ViewHolder {
		TextView rewardPoints, rewardTitle, rewardDesc;
		ImageView rewardImage;
	}
}
