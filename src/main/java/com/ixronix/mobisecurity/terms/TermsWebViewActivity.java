package com.ixronix.mobisecurity.terms;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;

/**
 * Shows the page given in the extra "url" under the title given in the extra "title" (terms and
 * conditions, privacy policy).
 */
public class TermsWebViewActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.terms_webview_screen);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));

			Bundle bundle = getIntent().getExtras();
			getSupportActionBar().setTitle(bundle.getString("title"));
			WebView webView = (WebView) findViewById(R.id.terms_webview);
			// Links open in this view rather than in a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(bundle.getString("url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return false;
	}
}
