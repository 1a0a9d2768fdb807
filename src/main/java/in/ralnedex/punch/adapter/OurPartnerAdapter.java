/*
 * Shows partners in an expandable list grouped by location. Each group header is a location name,
 * and its children are the partners stored under that name in the map. A child row shows the
 * partner's image, name, location and about text, and opens the partner's link in an outside
 * viewer when its body is tapped. Its category tags are rendered as links in a WebView whose
 * client parses a tapped link back into name, group and id. That client then opens the category's
 * MyWorldFragment timeline.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.PartnerEntity;
import in.ralnedex.punch.fragmnets.MyWorldFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OurPartnerAdapter extends BaseExpandableListAdapter {

	private LayoutInflater infalInflater;
	HashMap<String, List<PartnerEntity>> menuList;
	Activity activity;
	ArrayList<String> locations;
	AQuery aQuery;
	int color;
	private int selected = -1;

	public OurPartnerAdapter(Activity activity,
			HashMap<String, List<PartnerEntity>> menuList,
			ArrayList<String> locations) {
		this.activity = activity;
		this.menuList = menuList;
		this.locations = locations;
		infalInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aQuery = new AQuery(activity);
		this.color = activity.getResources().getColor(R.color.BACKGROUND);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are found by taking the location at groupPosition from locations and using it
		// as the map key; a location absent from the map gives a null list here.
		return this.menuList.get(this.locations.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public void setSelectedGroup(int groupPosition) {
		selected = groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final PartnerEntity section = (PartnerEntity) getChild(groupPosition,
				childPosition);
		if (convertView == null)
			convertView = infalInflater
					.inflate(R.layout.adapter_partner, null);
		TextView name = (TextView) convertView.findViewById(R.id.partner_name);
		TextView location = (TextView) convertView
				.findViewById(R.id.partner_location);
		TextView aboutUs = (TextView) convertView
				.findViewById(R.id.partner_about);
		WebView mWebView = (WebView) convertView
				.findViewById(R.id.partner_tag);
		View rel=convertView.findViewById(R.id.rel);
		// The listener is rebound on every call so a recycled row opens the link of the partner it
		// now shows; the URL goes to whatever app handles ACTION_VIEW.
		rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url=section.getLink();
				
				Log.e("URL", url);
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity.startActivity(i);
				
			}
		});
		
		WebViewClient yourWebClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tag links have the form name::group::id, possibly behind an "about:" prefix
				String searchTag = url.contains("about") ? url.substring(6)
						: url;
				// Example: "Coffee_Shops::2::15" yields label "Coffee Shops", group "2" and id
				// "15"; underscores turn back into the spaces the tag loop replaced.
				String labelName = searchTag.split("::")[0].replace("_", " ");
				String groupId = searchTag.split("::")[1];
				String categoryID = searchTag.split("::")[2];
				loadPlaceTimeLine(categoryID, groupId, "category", labelName);

				// Returning true stops the WebView from navigating, so the tag list stays in place
				// and the tap is handled here instead.
				return true;
			}
		};

		mWebView.setWebViewClient(yourWebClient);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDefaultFontSize(20);
		mWebView.getSettings().setFixedFontFamily(
				mWebView.getSettings().getStandardFontFamily());

		String start = "<html><head><style type=\"text/css\">"
				+ "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/champ_bold.ttf\")} "
				+ "a:link {font-family: MyFont;font-size: 12pt ;text-align: justify ; color: #CC504E; text-decoration: none;}"
				+ "</style></head><body>";

		String end = "</body></html>";
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		ImageView image = (ImageView) convertView
				.findViewById(R.id.partner_image);
		aQuery.id(image).image(section.getImage(), false, true);
		name.setText(section.getName());
		location.setText(section.getEffectiveLocation());

		aboutUs.setText(section.getAboutUs());
		String tagString = "";

		// Each tag becomes one link whose href packs name, group and id, HTML-encoded; every label
		// including the last ends with a comma and two spaces, so tags "Cafe" and "Bar" read
		// "Cafe,  Bar,  ".
		for (int i = 0; i < section.getTags().size(); i++) {

			CategoryEntity c = section.getTags().get(i);
			tagString = tagString + "<a href=\""
					+ TextUtils.htmlEncode(c.getName().replace(" ", "_") + "::"
							+ c.getCategoryGroup() + "::" + c.getCategoryId())
					+ "\">"
					+ TextUtils.htmlEncode(c.getName()) + ",  "

					+ "</a>";
		}

		String myHtmlString = start + tagString + end;

		// With a null base URL the page loads as inline data; the client, settings and content are
		// set again on every bind, so a recycled row shows only the current partner's tags.
		mWebView.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8",
				null);

		return convertView;
	}

	protected void loadPlaceTimeLine(String id, String group, String type,
			String locationName) {
		Log.e("TIMELINE_API", id + "::" + group + "::" + locationName + "::"
				+ type);
		// The label is upper-cased for the fragment; when the host is not FirstMainPageActivity
		// the fragment is built but never shown.
		MyWorldFragment myWorldFragment = MyWorldFragment.newInstance(type, id,
				group, locationName.toUpperCase());
		if (activity instanceof FirstMainPageActivity) {
			((FirstMainPageActivity) activity)
					.switchContent(myWorldFragment);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.menuList.get(this.locations.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.locations.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Group count comes from the map's size while getGroup indexes locations, so locations
		// must hold each map key exactly once for positions to line up.
		return this.menuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String navigation = (String) getGroup(groupPosition);
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.partner_header, null);
		}

		TextView name = (TextView) convertView
				.findViewById(R.id.partner_group_name);
		name.setText(navigation);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
