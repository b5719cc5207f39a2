/*
 * Callbacks for a client payment: finished with its order info, cancelled, or failed.
 */
package com.norlavex.platform.interfaces;

public interface AGPClientPayProcessListener {
	
	public void onClientPayFinish(String orderInfo);
	
	public void onClientPayCancel();
	
	public void onClientPayError();

}
