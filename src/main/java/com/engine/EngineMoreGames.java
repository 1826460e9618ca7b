package com.engine;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the more-games page homeUrl in a WebView that fills the screen.
 */
public class EngineMoreGames extends Activity {

	public static String homeUrl;
	WebView webView;

	/**
	 * 2 for a store link (market://), 3 for the link that closes the page or the self ad
	 * (close://), 1 for any other.
	 */
	public static int getUrlType(String url) {
		if (url.startsWith("market://"))
			return 2;
		if (url.startsWith("close://"))
			return 3;
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				switch (getUrlType(url)) {
				case 2:
					EngineActive.engineActive.loadmarket(view, url);
					break;
				case 3:
					finish();
					break;
				default:
					view.loadUrl(url);
					break;
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(homeUrl);
	}
}
