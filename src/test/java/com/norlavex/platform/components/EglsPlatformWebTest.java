/*
 * In web mode, checks that signing in opens the portal with the user's passport and token, and
 * that calls to the page become javascript: URLs. The static web-mode flag is reset in finally.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsPlatformWebTest {

    @Test
    public void webModeOpensThePortalAfterLoginAndCallsThePage() throws Exception {
        ClientConfig.isWebMode = true;
        try {
            EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
            host.signInGuest();
            WebView web = EglsPlatformHelper.getInstance().getWebView();
            String portal = shadowOf(web).getLastLoadedUrl();
            // Only the part before &userToken= is compared, so the ticket and account parameters
            // are checked exactly.
            assertEquals("http://" + Settings.passportUrl + "/portal?eglsticket=" + EglsNative.getUserPassport()
                    + "&eglsaccount=" + EglsNative.getUserToken(), portal.substring(0, portal.indexOf("&userToken=")));

            EglsPlatform.Web.callJSMethodWithJsonStr("onRole", "{\"id\":1}");
            // A JSON string is passed as one single-quoted argument.
            assertEquals("javascript:onRole('{\"id\":1}')", shadowOf(web).getLastLoadedUrl());
            EglsPlatform.Web.callJSMethodWithParams("onPay", new String[]{"1", "it's"});
            // Each parameter is single-quoted and joined by commas, and a quote inside a value is
            // escaped with a backslash, so "it's" becomes 'it\'s'.
            assertEquals("javascript:onPay('1','it\\'s')", shadowOf(web).getLastLoadedUrl());
        } finally {
            ClientConfig.isWebMode = false;
        }
    }
}
