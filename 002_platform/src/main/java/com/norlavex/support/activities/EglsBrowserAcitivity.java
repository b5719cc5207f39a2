package com.norlavex.support.activities;

import com.norlavex.platform.net.AGPBrowserAcitivity;

/**
 * The web-pay browser of 002: the same screen as 001's AGPBrowserAcitivity (the page of the "url"
 * extra in an in-app WebView). The "clientAction" extra only names the web-pay flow; nothing reads
 * a result from this screen.
 */
public class EglsBrowserAcitivity extends AGPBrowserAcitivity {
}
