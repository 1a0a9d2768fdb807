/*
 * Renders feed posts as rows showing location, caption, punch count, author name, title badge and
 * image, category, post image and a relative age such as "3 hours ago". getView recycles rows
 * through a ViewHolder and rewrites or clears each field for each post, so reused rows keep little
 * from a previous post. Tapping a row's location or category calls loadPlaceTimeLine, which opens
 * a MyWorldFragment filtered by that city or category. Screen width and the placeholder bitmap for
 * reported posts are computed once in the constructor and shared by all rows.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.androidquery.AQuery;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.fragmnets.MyWorldFragment;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.util.GlobalMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class MyWorldAdapter extends BaseAdapter {

	private Activity context;
	private List<MyWorldPost> myWorldList;

	private int deviceWidth;
	ArrayList<String> firstExpression;
	private String searchName;
	private String searchType;

	ArrayList<String> postString;
	LayoutInflater inflater;
	private String searchId;
	private String searchGroup;
	private AQuery aQuery;

	private Bitmap bmp;

	RequestQueue requestQueue;

	private ArrayList<String> reportedArray = new ArrayList<String>();

	public MyWorldAdapter(Activity context, List<MyWorldPost> myWorldPostList,
			String locationName, String type, String id, String group) {
		this.context = context;
		this.myWorldList = myWorldPostList;
		this.searchName = locationName;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Width is read only here, so image sizing follows the screen width at the time the
		// adapter was built.
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.deviceWidth = displaymetrics.widthPixels;
		this.searchType = type;
		this.searchId = id;
		this.searchGroup = group;
		this.aQuery = new AQuery(context);
		// Decoded once and reused for every reported post rather than decoded per row.
		this.bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.reported_image);
		requestQueue = RequestManager.getRequestQueue();
	}

	@Override
	public int getCount() {
		return myWorldList.size();
	}

	@Override
	public Object getItem(int position) {
		return myWorldList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		final MyWorldPost myWorldPost = myWorldList.get(position);

		if (vi == null) {

			vi = inflater.inflate(R.layout.my_world_adapter_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.postImage = (ImageView) vi
					.findViewById(R.id.post_image_myworld_adapter);
			viewHolder.userImage = (ImageView) vi
					.findViewById(R.id.user_image_myworld_adapter);
			viewHolder.location = (TextView) vi
					.findViewById(R.id.location_myworld_adapter);
			viewHolder.commentCounts = (TextView) vi
					.findViewById(R.id.comment_myworld_adapter);
			viewHolder.time = (TextView) vi.findViewById(R.id.time_myworld_adapter);
			viewHolder.userNmae = (TextView) vi
					.findViewById(R.id.user_name_myworld_adapter);
			viewHolder.postLayout = vi.findViewById(R.id.post_image_layout);
			viewHolder.title = (TextView) vi
					.findViewById(R.id.user_title_myworld_adapter);
			viewHolder.titleChar = (TextView) vi
					.findViewById(R.id.user_title_char_myworld_adapter);
			viewHolder.category = (TextView) vi
					.findViewById(R.id.category_myworld_adapter);
			viewHolder.lable = (ImageView) vi
					.findViewById(R.id.user_label_myworld_adapter);
			viewHolder.punch = (TextView)vi.findViewById(R.id.punch_text_myworld_adapter);
			viewHolder.caption = (TextView) vi
					.findViewById(R.id.caption_myworld_adapter);
			vi.setTag(viewHolder);

		}

		// Fields below are overwritten or cleared on each bind; a new field added to the holder
		// needs the same treatment or recycled rows will show stale data.
		final ViewHolder holder = (ViewHolder) vi.getTag();

		String locationText = "";

		if (myWorldPost.getLocationArea() != null
				&& myWorldPost.getLocationArea().getLocationName() != null
				&& !myWorldPost.getLocationArea().getLocationName()
						.equals("null"))
			locationText = myWorldPost.getLocationArea().getLocationName() + ",";

		// Example: area "Andheri" and city "Mumbai" give "Andheri,Mumbai"; with no area, or an
		// area name of the literal text "null", only the city shows, and the city itself must be
		// present.
		locationText = locationText + myWorldPost.getLocationCity().getLocationName();
		holder.location.setText(locationText);
		// A null caption hides the view; a recycled row shows it again for a post with a caption.
		if (myWorldPost.getPostCaption() != null) {
			holder.caption.setText(myWorldPost.getPostCaption());
			holder.caption.setVisibility(View.VISIBLE);
		} else {
			holder.caption.setVisibility(View.GONE);
		}
		holder.commentCounts.setText(myWorldPost.getExpressionCount());
		// The count arrives as text, so only the exact string "1" takes the singular label; "0"
		// and "12" both read "PUNCHES".
		if(myWorldPost.getExpressionCount().equals("1")){
			holder.punch.setText("PUNCH");
		}else{
			holder.punch.setText("PUNCHES");
		}
		holder.userNmae.setText(myWorldPost.getAuthor().getAuthorName());
		holder.category.setText(myWorldPost.getCategory().getCategoryName()
				.toUpperCase());
		// An author without a title clears what a recycled row last showed.
		if (myWorldPost.getAuthor() != null
				&& myWorldPost.getAuthor().getAuthorTitle() != null
				&& myWorldPost.getAuthor().getAuthorTitle().length() > 0) {
			holder.titleChar.setText(String.valueOf(myWorldPost.getAuthor()
					.getAuthorTitle().charAt(0)));
			holder.title.setText(myWorldPost.getAuthor().getAuthorTitle());
			holder.lable.setBackgroundResource(GlobalMethod
					.getTitleBand(myWorldPost.getAuthor().getAuthorTitle()
							.charAt(0)));
		} else {
			holder.titleChar.setText("");
			holder.title.setText("");
			holder.lable.setBackgroundResource(0);
		}
		String url = myWorldPost.getPostImage();

		// Post images are requested at half the screen width less GlobalMethod.dpToPx(12); on a
		// 1080-pixel-wide screen that is 540 minus that value.
		int imageWidth = deviceWidth / 2 - GlobalMethod.dpToPx(12);

		holder.postImage.setTag(String.valueOf(position));

		// Reported posts show the local placeholder instead of the remote image, at the bitmap's
		// height; other posts take their image's height and the layout's scale type again when
		// the row is reused.
		if (myWorldPost.getReportedAbuse() > 0) {
			holder.postImage.setImageBitmap(bmp);
			holder.postImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.postImage.getLayoutParams().height = bmp.getHeight();
		} else {
			holder.postImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AQuery loads without memory cache but with file cache, downsampled to imageWidth,
			// uses R.drawable.loading as its fallback image, and Float.MAX_VALUE keeps the image's
			// own aspect ratio.
			aQuery.id(holder.postImage).image(url, false, true, imageWidth,
					R.drawable.loading, null, 0, Float.MAX_VALUE);

		}

		String userImage = myWorldPost.getAuthor().getAuthorImageUrl();
		// An empty URL skips the load and clears the image that a recycled row held.
		if (!userImage.equals("")) {
			// The author image is loaded at its natural size (target width 0), file-cached only,
			// with no fallback image.
			aQuery.id(holder.userImage).image(userImage, false, true, 0, 0,
					null, 0, Float.MAX_VALUE);
		} else {
			aQuery.id(holder.userImage).clear();
		}

		String dateString = myWorldPost.getPostTime();
		// The timestamp is parsed as an HTTP-style date, e.g. "Mon, 05 Jan 2015 10:00:00 GMT", in
		// English, whatever the device's locale.
		SimpleDateFormat format = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

		if (dateString != null) {

			try {
				Date date = format.parse(dateString);

				Date now = new Date();
				// The gap is split into whole units and only the largest non-zero one is shown.
				// Example: 93,784,000 ms gives 1 day, 2 hours, 3 minutes and 4 seconds, so the row
				// reads "1 day ago"; 5,400,000 ms gives 0 days and 1 hour, so "1 hour ago".
				long diff = now.getTime() - date.getTime();
				long seconds = (diff / 1000) % 60;
				long minutes = (diff / (60 * 1000)) % 60;
				long hours = (diff / (60 * 60 * 1000)) % 24;
				long days = (diff / (24 * 60 * 60 * 1000));
				String time = "";
				if (days > 0)
					time = days + (days > 1 ? " days" : " day");
				else if (hours > 0)
					time = hours + (hours > 1 ? " hours" : " hour");
				else if (minutes > 0)
					time = minutes + (minutes > 1 ? " minutes" : " minute");
				else if (seconds > 0)
					time = seconds + (seconds > 1 ? " seconds" : " second");
				holder.time.setText(time + " ago");
			} catch (ParseException e) {
				e.printStackTrace();

			}
		}
		// Listeners are set again on every bind so a recycled row's clicks refer to the post it
		// now shows, reached through the final myWorldPost.
		holder.location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("****** clicked location", "****** clicked location");
				loadPlaceTimeLine(myWorldPost.getLocationCity().getLocationId(),
						myWorldPost.getLocationCity().getLocationGroup(), "location",
						myWorldPost.getLocationCity().getLocationName());
			}
		});

		holder.category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("****** clicked category", "****** clicked category");
				// The name passed on is the upper-cased text shown in the row, not the category
				// name as the post holds it.
				loadPlaceTimeLine(myWorldPost.getCategory().getCategoryId(),
						myWorldPost.getCategory().getCategoryGroup(), "category",
						holder.category.getText().toString());
			}
		});

		return vi;
	}

	/**
	 * Inside FirstMainPageActivity the timeline replaces the content; from any other screen
	 * FirstMainPageActivity is started with that timeline.
	 */
	protected void loadPlaceTimeLine(String id, String group, String type,
			String locationName) {

		if (context instanceof FirstMainPageActivity) {
			MyWorldFragment myWorldFragment = MyWorldFragment.newInstance(type, id,
					group, locationName);
			((FirstMainPageActivity) context).switchContent(myWorldFragment);
		} else {
			Intent intent = new Intent(context, FirstMainPageActivity.class);
			// The search type, id, group and display name travel as extras under these keys, so
			// any change must match the code that reads them in FirstMainPageActivity.
			intent.putExtra("searchtype", type);
			intent.putExtra("id", id);
			intent.putExtra("group", group);
			intent.putExtra("name", locationName);
			context.startActivity(intent);
		}

	}

	/**
	 * Unlike loadPlaceTimeLine, this casts the host straight to FirstMainPageActivity, so it suits
	 * only that host.
	 */
	protected void loadCategory(String id, String group, String type,
			String locationName) {

		MyWorldFragment myWorldFragment = MyWorldFragment.newInstance(type, id,
				group, locationName);
		((FirstMainPageActivity) context).switchContent(myWorldFragment);

	}

	static class ViewHolder {

		ImageView postImage;
		ImageView userImage;
		TextView location;
		TextView commentCounts;
		TextView time;
		TextView userNmae;
		View postLayout;
		TextView title;
		TextView category;
		TextView titleChar;
		ImageView lable;
		TextView caption;
		TextView punch;
	}

	public String getPosition() {

		return null;
	}

	/**
	 * Returns true only when the system reports an active network that is connected; no active
	 * network gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
