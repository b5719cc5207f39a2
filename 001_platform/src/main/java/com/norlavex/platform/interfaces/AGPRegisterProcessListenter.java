package com.norlavex.platform.interfaces;

/**
 * The result of a passport registration: the server's result code (0 is success) and message.
 */
public interface AGPRegisterProcessListenter {

	public void onRegisterProcess(int resultCode, String message);

}
