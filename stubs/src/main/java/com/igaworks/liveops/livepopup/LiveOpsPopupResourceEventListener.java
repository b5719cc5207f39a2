/*
 * Stand-in for the IGAWorks LiveOps popup-resource listener (no artifact is served).
 */
package com.igaworks.liveops.livepopup;

/** Told whether the popup resources arrived. */
public interface LiveOpsPopupResourceEventListener {

    void onReceiveResource(boolean isReceive);
}
