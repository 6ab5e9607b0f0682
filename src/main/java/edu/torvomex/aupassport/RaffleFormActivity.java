package edu.torvomex.aupassport;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the raffle form in a WebView and records in preferences that the raffle was entered.
 */
public class RaffleFormActivity extends AppCompatActivity {

	private String m_targetURL = "https://forms.example/forms/event-passport/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raffle);

		//Grab a reference to the webview we wish to alter and display the content of
		WebView wv = findViewById(R.id.raffle_web_view);
		//Pass the target url to the view
		wv.loadUrl(m_targetURL);
		// With a WebViewClient set, links and redirects load inside this WebView instead of
		// opening a browser.
		wv.setWebViewClient(new WebViewClient() {

			//define our web view clients behavior at various stages
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			//Mark the raffle as entered once the webview reaches a url other than the form url
			@Override
			public void onPageFinished(WebView view, String url) {
				// Any finished page whose URL differs from the form URL, ignoring case, counts as
				// entered, including a redirect or a navigation away. The flag is only ever set to
				// true here.
				if(!url.equalsIgnoreCase(m_targetURL)){
					//Set that the user has entered a raffle before without being forced to relaunch the Main Activity
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					sharedPref.edit().putBoolean(getString(R.string.hasRaffleBeenEntered), true).commit();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
