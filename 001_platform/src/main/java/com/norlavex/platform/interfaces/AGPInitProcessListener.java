package com.norlavex.platform.interfaces;

/**
 * The result of AGPManager.init: code 0 is success, 2 is failure; the message comes from the server.
 */
public interface AGPInitProcessListener {

	public void onInitSDK(int code, String message);

}
