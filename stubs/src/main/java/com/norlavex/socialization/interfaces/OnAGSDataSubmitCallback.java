/*
 * Stand-in for the social/billing SDK layer's (AGS) purchase-outcome callback.
 */
package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/** Told how a purchase went: an AGSGlobal.AGSOperationCode ordinal and, on success, its values. */
public interface OnAGSDataSubmitCallback {

    void onDataSubmit(int operationCode, ContentValues contentValues);
}
