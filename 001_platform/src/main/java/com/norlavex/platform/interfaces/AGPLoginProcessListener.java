/*
 * Callbacks for login: success with type, account, token and timestamp; cancellation; or token
 * failure.
 */
package com.norlavex.platform.interfaces;

public interface AGPLoginProcessListener {
	
	public void onLoginProcess(int loginType,String passportAccount,String token,String timestamp);
	
	public void onLoginCancel();
	
	public void onTokenFailure();

}
