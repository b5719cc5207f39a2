/*
 * Keeps one lazily created FloatView and routes show, hide and destroy to it, with each method
 * doing nothing while no view exists. create must run before show has any effect; destroy saves
 * the position and drops the view, while pause only hides it.
 */
package com.norlavex.platform.overlay;

import android.app.Activity;
import android.content.Context;

import com.norlavex.platform.views.FloatView;

public class OverlayManager {
	private FloatView view;
	private static OverlayManager instance;
	private static boolean enabled = true;
	
	public static OverlayManager getInstance() {
		if (null == instance) {
			instance = new OverlayManager();
		}
		
		return instance;
	}
	
	public void create(Activity activity) {
		if (null == view) {
			view = new FloatView();
			view.init(activity);
		}
	}
	
	public void hideIfShown(Context context) {
		if (null != view && view.isShowing()) {
			view.hide(context);
		}
	}
	
	public void show(Context context) {
		if (enabled && null != view) {
			view.updateScreenSize();
			view.show(context);
		}
	}
	
	/**
	 * Saves the position before hiding, then drops the view so the next create() builds a new one
	 * and calls init again.
	 */
	public void destroy(Context context) {
		if (null != view) {
			view.savePosition();
			view.hide(context);
			view = null;
		}
	}
	
	public void pause(Context context){
		if (null != view) {
			view.hide(context);
		}
	}
	
	public void resume(Context context){
		show(context);
	}
	
	/**
	 * The flag is static, so it is shared across instances; false blocks later show and resume
	 * calls but leaves a visible view on screen.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
