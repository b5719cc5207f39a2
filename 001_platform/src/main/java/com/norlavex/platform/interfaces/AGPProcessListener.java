/*
 * Generic flow callbacks for finish, cancel and error, each handed a Bundle with the details.
 */
package com.norlavex.platform.interfaces;

import android.os.Bundle;

public interface AGPProcessListener {
	
	public void onFinish(final Bundle bundle);
	
	public void onCancel(final Bundle bundle);
	
	public void onError(final Bundle bundle);

}
