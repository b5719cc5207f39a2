package com.norlavex.support.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web-mode page of the game: JavaScript on (the SDK calls the page's methods through
 * "javascript:" URLs) and every link kept in this view.
 */
public class EglsWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public EglsWebView(Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
