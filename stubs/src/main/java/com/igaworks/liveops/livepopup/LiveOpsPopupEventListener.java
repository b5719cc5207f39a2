/*
 * Stand-in for the IGAWorks LiveOps popup-event listener (no artifact is served). No caller
 * implements it, so it has no methods.
 */
package com.igaworks.liveops.livepopup;

/** Told popup events. */
public interface LiveOpsPopupEventListener {
}
