/*
 * Stand-in for the IGAWorks LiveOps popup deep-link listener (no artifact is served).
 */
package com.igaworks.liveops.livepopup;

/** Told the deep-link data of a popup. */
public interface LiveOpsDeepLinkEventListener {

    void onReceiveDeeplinkData(String data);
}
