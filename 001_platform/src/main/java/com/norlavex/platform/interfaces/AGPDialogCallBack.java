package com.norlavex.platform.interfaces;

import android.content.DialogInterface;

/**
 * A button press in a dialog shown through AGPDialogUtil.
 */
public interface AGPDialogCallBack {

	public void dialogCallBack(DialogInterface dialog, int which);

}
