/*
 * Lets the user choose how to recover a password. The mobile and email rows open AGPFindActivity
 * in the matching mode, and the customer row starts a phone dial. The server type from the config
 * is read before the views are built and decides whether the mobile and customer rows appear.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.Logger;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

public class AGPForgetActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Stays -1 until initData reads the configured server type, which is then compared with
	 * ServerType ordinals.
	 */
	private int serverType = -1;
	
	private int ibHeadCloseId;
	private ImageButton ibHeadClose;
	private int llForgetMobileId;
	private LinearLayout llForgetMobile;
	private int llForgetEmailId;
	private LinearLayout llForgetEmail;
	private int llForgetCustomerId;
	private LinearLayout llForgetCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("[AGPForgetActivity][onCreate():START]");
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_forget_layout"));
		initViews();
		
		Logger.log("[AGPForgetActivity][onCreate():END]");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(0, 0);
	}
	
	public void onClick(View v) {
		int viewId = v.getId();
		
		if(viewId == llForgetMobileId) {
			Intent intent = new Intent(this, AGPFindActivity.class);
			// Both extras are set explicitly so exactly one mode is true in AGPFindActivity.
			intent.putExtra("isFindByEmail", false);
			intent.putExtra("isFindByMobile", true);
			startActivity(intent);
		} else if(viewId == llForgetEmailId) {
			Intent intent = new Intent(this, AGPFindActivity.class);
			intent.putExtra("isFindByEmail", true);
			intent.putExtra("isFindByMobile", false);
			startActivity(intent);
		} else if(viewId == llForgetCustomerId) {
			// Hands the dialing to DeviceInfo.dial with a fixed number.
			DeviceInfo.dial(this, "4000000000");
		} else if(viewId == ibHeadCloseId) {
			Intent intent = new Intent(this, AGPAccountLoginActivity.class);
			closeSelf();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key event finishes the screen and returns true to consume it; repeats
		// from a held key fall through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void closeSelf() {
		finish();
	}
	
	private void initData() {
		// Must run before initViews, because row visibility depends on this value.
		serverType = AGPManager.getInstance().getConfig().getServerType();
	}
	
	private void initViews() {
		ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton)findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		
		llForgetMobileId = ResUtil.getId(this, "ll_forget_mobile");
		llForgetMobile = (LinearLayout)findViewById(llForgetMobileId);
		llForgetMobile.setOnClickListener(this);
		// The mobile row shows only for the cn server type; otherwise it is GONE and takes no
		// layout space.
		if(serverType==Constants.ServerType.cn.ordinal()) {
			llForgetMobile.setVisibility(View.VISIBLE);
		} else {
			llForgetMobile.setVisibility(View.GONE);
		}
		
		llForgetEmailId = ResUtil.getId(this, "ll_forget_email");
		llForgetEmail = (LinearLayout)findViewById(llForgetEmailId);
		llForgetEmail.setOnClickListener(this);
		
		llForgetCustomerId = ResUtil.getId(this, "ll_forget_customer");
		llForgetCustomer = (LinearLayout)findViewById(llForgetCustomerId);
		llForgetCustomer.setOnClickListener(this);
		// The customer-service row follows the same cn-only rule as the mobile row.
		if(serverType==Constants.ServerType.cn.ordinal()) {
			llForgetCustomer.setVisibility(View.VISIBLE);
		} else {
			llForgetCustomer.setVisibility(View.GONE);
		}
	}

}
