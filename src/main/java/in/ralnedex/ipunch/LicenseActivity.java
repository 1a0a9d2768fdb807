/*
 * Shows a web page from the url extra of the launching intent in a WebView, with a Next button
 * below it. Next opens FirstMainPageActivity with searchtype global and finishes this screen, so
 * Back does not return here. The WebView client returns true for every URL load request, so links
 * tapped inside the page are not followed.
 */
package in.ralnedex.ipunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class LicenseActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		Bundle b = this.getIntent().getExtras();
		String licesnse = b.getString("license");
		String url = b.getString("url");
		WebView mWebView = (WebView) findViewById(R.id.license_web);
		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LicenseActivity.this,
						FirstMainPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "global");
				intent.putExtras(bundle);
				LicenseActivity.this.startActivity(intent);
				LicenseActivity.this.finish();
			}
		});

		WebViewClient client = new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		};
		mWebView.setWebViewClient(client);

		// Lets scripts inside the loaded page run.
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Set font
		mWebView.getSettings().setDefaultFontSize(20);
		// Makes monospaced text use the same family as normal text.
		mWebView.getSettings().setFixedFontFamily(
				mWebView.getSettings().getStandardFontFamily());

		// Load URL
		mWebView.loadUrl(url);

		// Below SDK 16 the background is set to a nearly clear black. From 16 on, the WebView
		// switches to a software layer instead.
		if (Build.VERSION.SDK_INT < 16) {
			// Set background color
			mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		} else if (Build.VERSION.SDK_INT >= 16) {
			// Use software rendering
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// Applied on every version after the branch above, so the final background is always fully
		// transparent.
		mWebView.setBackgroundColor(0x00000000);

	}
}
