/*
 * Full-screen web page viewer. It takes the address from the "url" intent extra and inflates its
 * layout by resource name. It shows the page in a WebView with JavaScript enabled and keeps every
 * followed link inside that same view.
 */
package com.norlavex.platform.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.utils.ResUtil;

public class AGPBrowserAcitivity extends Activity {
	
	private WebView webView;
	private int webViewId;
	private String url;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readUrlFromIntent();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_browser_layout"));
		// Must come after setContentView, because the view lookup needs the inflated layout.
		bindWebView();
	    webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
             view.loadUrl(url);
             // Returning true after loading the link means the system does not hand it to another
             // app.
             return true;
            }
         });            	    	    	    		
		webView.loadUrl(url);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
		
	}
	
	private void readUrlFromIntent() {
		url = getIntent().getStringExtra("url");
	}
	
	private void bindWebView() {
		webViewId = ResUtil.getId(this, "wv_browser");
		webView = (WebView) findViewById(webViewId);
	}

}
