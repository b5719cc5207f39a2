/*
 * Stand-in for the IGAWorks SDK's deferred deep-link listener (no artifact is served).
 */
package com.igaworks.interfaces;

/** Told a deferred deep link. */
public interface DeferredLinkListener {

    void onReceiveDeeplink(String deeplink);
}
