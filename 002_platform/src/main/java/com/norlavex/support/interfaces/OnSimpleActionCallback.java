package com.norlavex.support.interfaces;

/**
 * The answer to one silent call: status 0 success, 2 error, with the server's text or JSON data.
 */
public interface OnSimpleActionCallback {
    void onAction(int status, String data);
}
