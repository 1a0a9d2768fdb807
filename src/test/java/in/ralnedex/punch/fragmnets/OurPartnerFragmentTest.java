/*
 * Drives the partner page end to end under Robolectric. A new phone logs in, the test clicks the
 * eighth row of the side menu, and it waits until the content frame's expandable list gets an
 * adapter from the test backend. It then checks the two city groups, that the wanted city is
 * expanded, and the first partner's name. It also checks that tapping the row starts a view of the
 * partner's site. Last, following the first link in the row's tag web view must replace the
 * content frame with that category's timeline.
 */
package in.ralnedex.punch.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.ProfileTest;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.TestBackend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * OUR PARTNER from the menu: partners by city from the address that the ipunch.url_base setting
 * names (Bangalore and Mumbai in the backend replacement's seed); a row opens the partner's site
 * and a tag opens that category's timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class OurPartnerFragmentTest {

	@Test
	public void partnersByCityOpenTheirSiteAndTheirCategories() {
		FirstMainPageActivity main = ProfileTest.newPhone("358240051000905");
		ProfileTest.logIn(main, "Pia Sen");
		((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, 7, 7);
		// Pending fragment transactions are flushed so the content frame already holds the page
		// the menu click asked for; without this, findFragmentById could still return the previous
		// fragment.
		main.getSupportFragmentManager().executePendingTransactions();
		View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
		// The adapter is set only after the backend answer arrives, so the test polls for it
		// before reading any group.
		TestBackend.await(() -> list.getExpandableListAdapter() != null);

		ExpandableListAdapter partners = list.getExpandableListAdapter();
		assertEquals(2, partners.getGroupCount());
		// Group order is not assumed: if group 0 is not the wanted city, the other of the two
		// groups is used.
		int bangalore = "Bangalore".equals(partners.getGroup(0)) ? 0 : 1;
		TextView header = (TextView) partners.getGroupView(bangalore, true, null, list).findViewById(R.id.partner_group_name);
		assertEquals("Bangalore", header.getText().toString());
		assertTrue(list.isGroupExpanded(bangalore));
		View row = partners.getChildView(bangalore, 0, false, null, list);
		assertEquals("Green Streets Trust", ((TextView) row.findViewById(R.id.partner_name)).getText().toString());

		row.findViewById(R.id.rel).performClick();
		assertEquals("http://greenstreets.example.org/", shadowOf(main).getNextStartedActivity().getDataString());

		WebView tags = (WebView) row.findViewById(R.id.partner_tag);
		// The tag markup is taken from the last loadDataWithBaseURL call, and the first quoted
		// href value is captured.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(shadowOf(tags).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		// The href is passed with an about: prefix, and the client must return true, meaning it
		// handled the navigation itself instead of loading it.
		assertTrue(shadowOf(tags).getWebViewClient().shouldOverrideUrlLoading(tags, "about:" + link.group(1)));
		// Handling the tag swaps fragments, so transactions are flushed again before the content
		// frame is read.
		main.getSupportFragmentManager().executePendingTransactions();
		MyWorldFragment timeline = (MyWorldFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("category", timeline.getArguments().getString("type"));
		// The tag link carries category id 8, and the timeline heading shows that category's name.
		assertEquals("8", timeline.getArguments().getString("id"));
		assertEquals("ENVIRONMENT", ((TextView) timeline.getView().findViewById(R.id.timeline_heading)).getText().toString());
	}
}
