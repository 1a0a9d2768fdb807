/*
 * Shows ExpresedUser entries in a zig-zag list: even positions fill the right-hand half of the row
 * layout and odd positions the left-hand half, with the other half hidden. Each row gets the
 * user's profile image loaded through AQuery, the upper-cased name, the title, its initial with a
 * band background, and a relative time from GlobalMethod. Tapping a row calls loadUserData, which
 * opens OtherUserProfileActivity for that user's id and group. The constructor is package-private,
 * so only code in this package can create the adapter.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import in.ralnedex.ipunch.OtherUserProfileActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.ExpresedUser;
import in.ralnedex.punch.util.GlobalMethod;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ExpresedUser> expressedUsers;
	Activity con;
	AQuery aQuery;

	/**
	 * Needs an Activity rather than a plain Context because loadUserData starts another activity
	 * for a result and overrides its transition.
	 */
	UserAdapter(Activity con, List<ExpresedUser> expressedUsers) {
		this.con = con;
		this.expressedUsers = expressedUsers;
		inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQuery = new AQuery(con);
	}

	@Override
	public int getCount() {
		return expressedUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return expressedUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Views are looked up only on first inflation and cached in a ViewHolder stored as the
		// row's tag. Recycled rows reuse that holder.
		if(v==null){
			v = inflater.inflate(R.layout.expressed_user_adapter, null);
			ViewHolder holder = new ViewHolder();
			
			holder.left = v.findViewById(R.id.left);
			holder.right = v.findViewById(R.id.right);
			
			holder.imageLeft =(ImageView)v.findViewById(R.id.expressed_user_image_left);
			holder.nameLeft= (TextView)v.findViewById(R.id.expressed_user_name_left);
			holder.titleLeft= (TextView)v.findViewById(R.id.expressed_user_title_left);
			holder.charLeft= (TextView)v.findViewById(R.id.expressed_user_char_left);
			holder.labelRight = (ImageView)v.findViewById(R.id.expressed_user_label_right);
			holder.labelLeft = (ImageView)v.findViewById(R.id.expressed_user_label_left);
			
			
			holder.imageRight =(ImageView)v.findViewById(R.id.expressed_user_image_right);
			holder.nameRight = (TextView)v.findViewById(R.id.expressed_user_name_right);
			holder.titleRight = (TextView)v.findViewById(R.id.expressed_user_title_right);
			holder.charRight = (TextView)v.findViewById(R.id.expressed_user_char_right);
			
			holder.expressionImage = (ImageView)v.findViewById(R.id.expression_icon)	;
			holder.timeLeft = (TextView)v.findViewById(R.id.expressed_user_time_left);
			holder.timeRight = (TextView)v.findViewById(R.id.expressed_user_time_right);
			
			
			v.setTag(holder);
			
		}
		final ExpresedUser e = expressedUsers.get(position);
		String imageUrl = e.getProfileImage();
		ViewHolder h = (ViewHolder) v.getTag();
		// The listener is replaced on every bind, so a recycled row opens the user now at its
		// position, captured in the final variable e.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				loadUserData(e.getId(), e.getGroup(), "user");
			}
		});
		
		
		// Position parity picks the side: position 0 fills the right half, 1 the left, 2 the right
		// again. Only the visible side's views are written, so the hidden side may still hold data
		// from an earlier bind.
		if(position%2==0){
			h.left.setVisibility(View.GONE);
			h.right.setVisibility(View.VISIBLE);
			
			// Image loading is handed to AQuery, with R.drawable.loading passed as the fallback
			// resource.
			aQuery.id(h.imageRight).image(imageUrl,false,true,0,R.drawable.loading,null,0,0);
			// expressionImage is one view shared by both halves, so each branch sets it.
			h.expressionImage.setImageResource(GlobalMethod.getUnSelectedImageResource(e.getDetails()));
			h.nameRight.setText(e.getUser().toUpperCase());
			// The title must be non-empty. charAt(0) supplies both the one-letter text and the
			// character that GlobalMethod.getTitleBand maps to a band background.
			h.charRight.setText(""+e.getTitle().charAt(0));
			h.titleRight.setText(e.getTitle());
			h.timeRight.setText(GlobalMethod.calculateAgo(e.getTime()));
			h.labelRight.setBackgroundResource(GlobalMethod.getTitleBand(e.getTitle().charAt(0)));
				
			
		}else{
			h.right.setVisibility(View.GONE);
			h.left.setVisibility(View.VISIBLE);

			aQuery.id(h.imageLeft).image(imageUrl,false,true,0,R.drawable.loading,null,0,0);
			h.expressionImage.setImageResource(GlobalMethod.getUnSelectedImageResource(e.getDetails()));
			h.nameLeft.setText(e.getUser().toUpperCase());
			h.charLeft.setText(""+e.getTitle().charAt(0));
			h.titleLeft.setText(e.getTitle());
			h.timeLeft.setText(GlobalMethod.calculateAgo(e.getTime()));
			h.labelLeft.setBackgroundResource(GlobalMethod.getTitleBand(e.getTitle().charAt(0)));
		}
		
		return v;
	}
	
	/**
	 * Packs the search type "profile", the user id and the group into the intent extras. With
	 * FLAG_ACTIVITY_CLEAR_TOP, if OtherUserProfileActivity is already in the task, the activities
	 * above it are finished instead of a duplicate being stacked.
	 */
	protected void loadUserData(String userId, String userGroup,
			String type) {
		Intent intent = new Intent(con,
				OtherUserProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchtype", "profile");
		bundle.putString("id", userId);
		bundle.putString("group", userGroup);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivityForResult(intent, 343);

		// Must come right after startActivityForResult so the slide-in animation applies to that
		// transition.
		con.overridePendingTransition(R.anim.slide_in,
				R.anim.nothing);
	}

	static class ViewHolder {

		View left;
		ImageView imageLeft;
		TextView nameLeft;
		TextView charLeft;
		TextView titleLeft;
		ImageView labelLeft;

		View right;
		ImageView imageRight;
		TextView nameRight;
		TextView charRight;
		TextView titleRight;
		ImageView labelRight;

		ImageView expressionImage;
		TextView timeLeft;
		TextView timeRight;

	}

}
