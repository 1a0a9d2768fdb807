package in.ralnedex.punch.fragmnets;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Partners by city: the list comes from the address that the ipunch.url_base setting names (the
 * backend replacement), grouped by city (Bangalore and Mumbai in its seed).
 */
@RunWith(RobolectricTestRunner.class)
public class OurPartnerFragmentTest {

	@Test
	public void partnersAreFetchedFromTheConfiguredAddress() {
		TestBackend.start();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new OurPartnerFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		TestBackend.await(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}
}
