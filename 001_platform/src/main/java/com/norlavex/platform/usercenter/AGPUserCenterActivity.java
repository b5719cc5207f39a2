/*
 * Shows a logged-in player's user center as one Android screen with four tabs: index (missions and
 * recommendations), security, recharge records and forum; switching tabs hides and shows layout
 * panels. onCreate first reads the last player row from the local database, registers a broadcast
 * receiver and builds the views. When logged in, it shows a loading dialog and asks NativeManager
 * to query the account. The reply arrives later as a broadcast, and UserCenterReceiver reads it
 * back through NativeManager getters into bind-state fields that changeUI and getMissionList use.
 * Bind and modify screens are started for a result, and a successful bind re-runs the account
 * query.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.adapter.MissionListAdapter;
import com.norlavex.platform.adapter.RechargeRecordAdapter;
import com.norlavex.platform.adapter.RecommendAdapter;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants.FlowEvent;
import com.norlavex.platform.components.PlatformConstants.LoginType;
import com.norlavex.platform.components.PlatformConstants.RequestType;
import com.norlavex.platform.components.PlatformConstants.ResultCode;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;
import com.norlavex.platform.views.AGPHorizontalListView;
import com.norlavex.support.base.Constants.ServerType;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick serves every button by comparing view ids. The ids are resolved by name at
 * runtime through ResUtil, so each view keeps its int id in a field beside it.
 */
public class AGPUserCenterActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Set to the current instance in initData. The receiver and the adapters use it as their
	 * Context, and each new instance overwrites it.
	 */
	public static Activity me = null;
	// 进度条
	private static LoadingDialog agpProgress = null;
	// 访问服务器返回的广播接收器
	private UserCenterReceiver userCenterReceiver;
	// 缓存账号类型
	private String accountType;
	// 账号信息
	private String userAccount = null;
	// 是否已绑定手机
	private boolean isBindPhone = false;
	// 是否已绑定邮箱
	private boolean isBindMail = false;
	// 根据服务器来分区
	private int serverType = -1;
	// 已绑定的手机号
	private String bindPhone;
	// 已绑定的邮箱
	private String bindEmail;

	// UI组件
	// 返回按钮
	private int ibUserCenterReturnId;
	private ImageButton ibUserCenterReturn;
	// UI切换按钮
	private int asmstvUserCenterIndexId;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterIndex;
	private int asmstvUserCenterSecurityId;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterSecurity;
	private int asmstvUserCenterRechargeRecordId;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterRechargeRecord;
	private int asmstvUserCenterGameForumId;
	private EglsAutoScaleMinSizeTextView asmstvUserCenterGameForum;

	// Tip显示
	private int tvUserCenterTipId;
	private TextView tvUserCenterTip;

	// 用户昵称
	private int tvUserCenterNickNameId;
	private TextView tvUserCenterNickName;

	// 用户简介
	private int tvUserCenterIntroductionId;
	private TextView tvUserCenterIntroduction;

	// 首页
	private int rlUserCenterIndexId;
	private RelativeLayout rlUserCenterIndex;
	// 任务
	private int hlvUserCenterMissionId;
	private AGPHorizontalListView hlvUserCenterMission;
	/**
	 * Created on the first mission click if still null. Each successful account query replaces it
	 * with one built from the current bind flags.
	 */
	private MissionListAdapter agpUserCenterMissionAdapter;
	// 推荐
	private int hlvUserCenterRecommendId;
	private AGPHorizontalListView hlvUserCenterRecommend;
	/**
	 * Built lazily on the first recommend click and kept for the activity's lifetime.
	 */
	private RecommendAdapter agpUserCenterRecommendAdapter;
	// 点击Mission
	private int ibUserCenterMissionId;
	private ImageButton ibUserCenterMission;
	// 点击Recommend
	private int ibUserCenterRecommendId;
	private ImageButton ibUserCenterRecommend;

	// 安全中心
	private int rlUserCenterSecurityId;
	private RelativeLayout rlUserCenterSecurity;
	// 绑定手机
	private int rlUserCenterBindMoblieId;
	private RelativeLayout rlUserCenterBindMoblie;
	// 绑定手机显示
	private int tvUserCenterSecurityBindMobileId;
	private TextView tvUserCenterSecurityBindMobile;
	// 绑定邮箱显示
	private int tvUserCenterSecurityBindEmailId;
	private TextView tvUserCenterSecurityBindEmail;
	// 绑定手机部分
	private int ibUserCenterSecurityBindMobileId;
	private ImageButton ibUserCenterSecurityBindMobile;
	// 绑定邮箱部分
	private int ibUserCenterSecurityBindEmailId;
	private ImageButton ibUserCenterSecurityBindEmail;
	// 修改部分
	private int ibUserCenterSecurityModifyId;
	private ImageButton ibUserCenterSecurityModify;

	// 充值记录
	// 让充值记录显示当前充值记录列表
	private int rlUserCenterRechargeRecordId;
	private RelativeLayout rlUserCenterRechargeRecord;
	// 充值记录列表
	private int lvUserCenterRechargeRecordId;
	private ListView lvUserCenterRechargeRecord;
	/**
	 * Replaced by a new adapter on every recharge query that yields at least one row.
	 */
	private RechargeRecordAdapter agpUserCenterRechargeRecordAdapter;

	// 充值联系方式
	private int llUserCenterRechargeRecordContactId;
	private LinearLayout llUserCenterRechargeRecordContact;
	private int ibUserCenterRechargeRecordMobileId;
	private ImageButton ibUserCenterRechargeRecordMobile;

	/**
	 * initData must run before setContentView and initViews. It creates agpProgress, registers the
	 * receiver and loads accountType, which initViews reads to decide whether the security tab is
	 * visible. Without a login no query is sent, and since initViews hides all three panels, only
	 * the tab bar shows until a tab is clicked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化系统数据
		Logger.info("[AGPUserCenterActivity][onCreate():START]");
		initData();
		// 初始化布局
		setContentView(ResUtil.getLayoutId(this, "egls_agp_usercenter_layout"));
		// 初始化界面组件
		initViews();
		// 设置界面前检查登录状态
		if (NativeManager.isLogin()) {
			// The dialog stays up until the receiver handles the reply and dismisses it.
			agpProgress.setCanceledOnTouchOutside(false);
			agpProgress.show();
			// 请求查询服务器上的账号信息
			NativeManager.queryAccount(AGPManager.getInstance().getAccountInfo()
					.getEglsToken());
		}
		Logger.info("[AGPUserCenterActivity][onCreate():END]");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Passing 0 for both animations suppresses the transition when this screen goes to the
		// background.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 销毁接收器对象
		if (null != userCenterReceiver) {
			// Pairs with the registerReceiver call in initData, so replies that arrive after
			// destruction no longer reach this instance.
			unregisterReceiver(userCenterReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug("[AGPUserCenterActivity][onActivityResult():requestCode = "
				+ requestCode + "]");
		Logger.debug("[AGPUserCenterActivity][onActivityResult():resultCode = "
				+ resultCode + "]");

		// Request codes are the FlowEvent ordinals passed to startActivityForResult in onClick.
		// Result codes are compared against the ordinals of the matching success events.
		if (requestCode == FlowEvent.Modify.ordinal()) {
			// 修改密码成功
			if (resultCode == FlowEvent.ModifyPasswordSuccess.ordinal()) {
				// After a password change, the login listener is told the token failed and the
				// screen closes, leaving re-login to that listener.
				AGPManager.getInstance().getLoginListener().onTokenFailure();
				closeSelf();
			}
		} else if (requestCode == FlowEvent.BindEmail.ordinal()) {
			// 绑定邮箱成功返回
			if (resultCode == FlowEvent.BindEmailSuccess.ordinal()) {
				// Re-querying the account makes the receiver refresh bindPhone/bindEmail, rebuild
				// the mission list and reopen the right tab.
				agpProgress.show();
				if (NativeManager.isLogin()) {
					// 通过账号ID查询服务器信息
					NativeManager.queryAccount(AGPManager.getInstance()
							.getAccountInfo().getEglsToken());
				}
			}
		} else if (requestCode == FlowEvent.BindMobile.ordinal()) {
			// 绑定手机成功返回
			if (resultCode == FlowEvent.BindMobileSuccess.ordinal()) {
				agpProgress.show();
				if (NativeManager.isLogin()) {
					// 通过账号ID查询服务器信息
					NativeManager.queryAccount(AGPManager.getInstance()
							.getAccountInfo().getEglsToken());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Resource ids come from ResUtil at runtime rather than as compile-time constants, so they
		// are matched with an if chain instead of a switch.
		int id = v.getId();
		if (id == ibUserCenterReturnId) {
			closeSelf();
		} else if (id == asmstvUserCenterIndexId) {
			// 点击用户中心
			changeUI(asmstvUserCenterIndexId);
		} else if (id == asmstvUserCenterSecurityId) {
			// 点击安全中心
			changeUI(asmstvUserCenterSecurityId);
		} else if (id == asmstvUserCenterRechargeRecordId) {
			// 点击充值记录
			changeUI(asmstvUserCenterRechargeRecordId);
		} else if (id == asmstvUserCenterGameForumId) {
			// 点击游戏论坛
			changeUI(asmstvUserCenterGameForumId);
		} else if (id == ibUserCenterMissionId) {
			// 点击任务
			if (null != agpUserCenterMissionAdapter) {
				// An existing adapter is only notified, so it keeps the list it was built with. A
				// fresh list comes only from a new adapter here or in the receiver.
				agpUserCenterMissionAdapter.notifyDataSetChanged();
			} else {
				agpUserCenterMissionAdapter = new MissionListAdapter(this,
						getMissionList());
			}
			// Missions and recommendations share one slot, so showing one list hides the other and
			// the tip text follows whichever is shown.
			hlvUserCenterMission.setAdapter(agpUserCenterMissionAdapter);
			hlvUserCenterMission.setVisibility(View.VISIBLE);
			hlvUserCenterRecommend.setVisibility(View.GONE);
			tvUserCenterTip.setText(this.getString(ResUtil.getStringId(this,
					"egls_agp_text_mission")));
		} else if (id == ibUserCenterRecommendId) {
			// 点击推荐
			if (null == agpUserCenterRecommendAdapter) {
				// Built only once; later clicks reuse the same single-entry list from
				// getRecommendList.
				agpUserCenterRecommendAdapter = new RecommendAdapter(me,
						getRecommendList());
			}
			agpUserCenterRecommendAdapter.notifyDataSetChanged();
			hlvUserCenterRecommend.setAdapter(agpUserCenterRecommendAdapter);
			hlvUserCenterMission.setVisibility(View.GONE);
			hlvUserCenterRecommend.setVisibility(View.VISIBLE);
			tvUserCenterTip.setText(this.getString(ResUtil.getStringId(this,
					"egls_agp_text_recommend")));
		} else if (id == ibUserCenterSecurityBindMobileId) {
			// 跳转到绑定手机页面
			startActivityForResult(new Intent(this, AGPBindMobileActivity.class),
					FlowEvent.BindMobile.ordinal());
		} else if (id == ibUserCenterSecurityBindEmailId) {
			// 跳转到绑定邮箱页面
			startActivityForResult(new Intent(this, AGPBindEmailActivity.class),
					FlowEvent.BindEmail.ordinal());
		} else if (id == ibUserCenterSecurityModifyId) {
			// 跳转到修改信息页面
			Intent mIntent = new Intent(this, AGPModifyActivity.class);
			// Passes the account name cached from the database, which is null if no player row was
			// found.
			mIntent.putExtra("userAccount", userAccount);
			startActivityForResult(mIntent, FlowEvent.Modify.ordinal());
		} else if (id == ibUserCenterRechargeRecordMobileId) {
			// 电话联系
			DeviceInfo.dial(this, "4001234567");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down of a back press closes the screen; auto-repeat events from a
			// held key fall through to the default handling.
			if (event.getRepeatCount() == 0) {
				closeSelf();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***********************************************************************
	 * Private methods
	 ***********************************************************************/
	/**
	 * 关闭自身
	 */
	private void closeSelf() {
		// Shared exit path for the return button, the back key and a successful password change.
		finish();
	}

	/**
	 * 切换选中的页面并更新按钮背景
	 * 
	 * @param checkId
	 */
	private void changeUI(int checkId) {
		// Each branch highlights one tab with the same colour, sets the other three backgrounds to
		// 0 (fully transparent), shows at most one panel and sets the tip text. For example,
		// checkId == asmstvUserCenterSecurityId highlights security, shows rlUserCenterSecurity
		// and hides the index and recharge panels.
		if (checkId == asmstvUserCenterIndexId) {
			// 用户中心
			asmstvUserCenterIndex.setBackgroundColor(Color
					.parseColor("#ff6600"));
			asmstvUserCenterSecurity.setBackgroundColor(0);
			asmstvUserCenterRechargeRecord.setBackgroundColor(0);
			asmstvUserCenterGameForum.setBackgroundColor(0);
			rlUserCenterIndex.setVisibility(View.VISIBLE);
			rlUserCenterSecurity.setVisibility(View.GONE);
			rlUserCenterRechargeRecord.setVisibility(View.GONE);
			// The tip follows whichever horizontal list is visible. If neither has been shown yet,
			// the tip text is left unchanged.
			if (hlvUserCenterMission.getVisibility() == View.VISIBLE) {
				tvUserCenterTip.setText(this.getString(ResUtil.getStringId(
						this, "egls_agp_text_mission")));
			}
			if (hlvUserCenterRecommend.getVisibility() == View.VISIBLE) {
				tvUserCenterTip.setText(this.getString(ResUtil.getStringId(
						this, "egls_agp_text_recommend")));
			}
		} else if (checkId == asmstvUserCenterSecurityId) {
			// 安全中心
			asmstvUserCenterIndex.setBackgroundColor(0);
			asmstvUserCenterSecurity.setBackgroundColor(Color
					.parseColor("#ff6600"));
			asmstvUserCenterRechargeRecord.setBackgroundColor(0);
			asmstvUserCenterGameForum.setBackgroundColor(0);
			rlUserCenterIndex.setVisibility(View.GONE);
			rlUserCenterSecurity.setVisibility(View.VISIBLE);
			rlUserCenterRechargeRecord.setVisibility(View.GONE);
			// 仅仅中国服务器才显示
			if (serverType == ServerType.cn.ordinal()) {
				rlUserCenterBindMoblie.setVisibility(View.VISIBLE);
				// The flag is false until an account reply sets it, so before that the row shows
				// the unbound text together with its bind button.
				if (isBindPhone) {
					tvUserCenterSecurityBindMobile.setText(bindPhone);
					ibUserCenterSecurityBindMobile.setVisibility(View.GONE);
				} else {
					tvUserCenterSecurityBindMobile.setText(this
							.getString(ResUtil.getStringId(this,
									"egls_agp_text_unbind")));
					ibUserCenterSecurityBindMobile.setVisibility(View.VISIBLE);
				}
			} else {
				rlUserCenterBindMoblie.setVisibility(View.GONE);
			}
			if (isBindMail) {
				tvUserCenterSecurityBindEmail.setText(bindEmail);
				ibUserCenterSecurityBindEmail.setVisibility(View.GONE);
			} else {
				tvUserCenterSecurityBindEmail.setText(this
						.getString(ResUtil.getStringId(this,
								"egls_agp_text_unbind")));
				ibUserCenterSecurityBindEmail.setVisibility(View.VISIBLE);
			}
			tvUserCenterTip.setText(this.getString(ResUtil.getStringId(this,
					"egls_agp_usercenter_text_2")));
		} else if (checkId == asmstvUserCenterRechargeRecordId) {
			// 充值记录
			asmstvUserCenterIndex.setBackgroundColor(0);
			asmstvUserCenterSecurity.setBackgroundColor(0);
			asmstvUserCenterRechargeRecord.setBackgroundColor(Color
					.parseColor("#ff6600"));
			asmstvUserCenterGameForum.setBackgroundColor(0);
			rlUserCenterIndex.setVisibility(View.GONE);
			rlUserCenterSecurity.setVisibility(View.GONE);
			rlUserCenterRechargeRecord.setVisibility(View.VISIBLE);
			// 仅仅中国地区才显示充值联系方式
			if (serverType == ServerType.cn.ordinal()) {
				llUserCenterRechargeRecordContact.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the contact area's space in the layout.
				llUserCenterRechargeRecordContact.setVisibility(View.INVISIBLE);
			}
			tvUserCenterTip.setText(this.getString(ResUtil.getStringId(this,
					"egls_agp_usercenter_text_3")));
			// Every entry into this tab shows the dialog again and re-queries. The native call
			// runs on AGPManager's executor rather than the UI thread, and the receiver dismisses
			// the dialog when the reply arrives.
			agpProgress.show();
			// 执行获取充值记录
			AGPManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					NativeManager.queryPay();
				}
			});
		} else if (checkId == asmstvUserCenterGameForumId) {
			// 游戏论坛
			asmstvUserCenterIndex.setBackgroundColor(0);
			asmstvUserCenterSecurity.setBackgroundColor(0);
			asmstvUserCenterRechargeRecord.setBackgroundColor(0);
			asmstvUserCenterGameForum.setBackgroundColor(Color
					.parseColor("#ff6600"));
			// This branch hides all three panels; only the tab highlight and tip text change.
			rlUserCenterIndex.setVisibility(View.GONE);
			rlUserCenterSecurity.setVisibility(View.GONE);
			rlUserCenterRechargeRecord.setVisibility(View.GONE);
			tvUserCenterTip.setText(this.getString(ResUtil.getStringId(this,
					"egls_agp_usercenter_text_4")));
		}
	}

	/**
	 * 初始化UI对象
	 */
	private void initViews() {
		// 返回按钮
		ibUserCenterReturnId = ResUtil.getId(this, "ib_usercenter_return");
		// Each view below follows the same three steps: resolve the id by name, look the view up,
		// then attach this activity as the click listener where needed.
		ibUserCenterReturn = (ImageButton) findViewById(ibUserCenterReturnId);
		ibUserCenterReturn.setOnClickListener(this);

		// UI切换按钮
		// 首页
		asmstvUserCenterIndexId = ResUtil
				.getId(this, "asmstv_usercenter_index");
		asmstvUserCenterIndex = (EglsAutoScaleMinSizeTextView) findViewById(asmstvUserCenterIndexId);
		asmstvUserCenterIndex.setOnClickListener(this);

		// 安全中心，仅EGLS账号显示安全中心
		asmstvUserCenterSecurityId = ResUtil.getId(this,
				"asmstv_usercenter_security");
		asmstvUserCenterSecurity = (EglsAutoScaleMinSizeTextView) findViewById(asmstvUserCenterSecurityId);
		asmstvUserCenterSecurity.setOnClickListener(this);
		// accountType holds a LoginType ordinal as a string, hence the comparison with ordinal +
		// "". A null value, meaning no database row, hides the tab.
		if (null != accountType
				&& accountType.equals(LoginType.EGLS.ordinal() + "")) {
			asmstvUserCenterSecurity.setVisibility(View.VISIBLE);
		} else {
			asmstvUserCenterSecurity.setVisibility(View.GONE);
		}

		// 充值记录
		asmstvUserCenterRechargeRecordId = ResUtil.getId(this,
				"asmstv_usercenter_rechargerecord");
		asmstvUserCenterRechargeRecord = (EglsAutoScaleMinSizeTextView) findViewById(asmstvUserCenterRechargeRecordId);
		asmstvUserCenterRechargeRecord.setOnClickListener(this);

		// 论坛
		asmstvUserCenterGameForumId = ResUtil.getId(this,
				"asmstv_usercenter_gameforum");
		asmstvUserCenterGameForum = (EglsAutoScaleMinSizeTextView) findViewById(asmstvUserCenterGameForumId);
		asmstvUserCenterGameForum.setOnClickListener(this);

		// Tip
		tvUserCenterTipId = ResUtil.getId(this, "tv_usercenter_tip");
		tvUserCenterTip = (TextView) findViewById(tvUserCenterTipId);

		// 用户简介
		tvUserCenterIntroductionId = ResUtil.getId(this,
				"tv_usercenter_introduction");
		tvUserCenterIntroduction = (TextView) findViewById(tvUserCenterIntroductionId);
		// The introduction and nickname are set once at creation and not refreshed by later
		// queries. Concatenating "" renders a null nickname as the text "null".
		tvUserCenterIntroduction.setText(AGPManager.getInstance()
				.getAccountInfo().getIntroduction());

		// 查找用户昵称
		tvUserCenterNickNameId = ResUtil.getId(this, "tv_usercenter_nickname");
		tvUserCenterNickName = (TextView) findViewById(tvUserCenterNickNameId);
		tvUserCenterNickName.setText(AGPManager.getInstance().getAccountInfo()
				.getNickName() + "");

		// 用户中心
		rlUserCenterIndexId = ResUtil.getId(this, "rl_usercenter_index");
		rlUserCenterIndex = (RelativeLayout) findViewById(rlUserCenterIndexId);
		// All three panels start hidden; changeUI later shows exactly one of them, or none for the
		// forum tab.
		rlUserCenterIndex.setVisibility(View.GONE);
		// 任务显示
		hlvUserCenterMissionId = ResUtil
				.getId(this, "hlv_usercenter_mission");
		hlvUserCenterMission = (AGPHorizontalListView) findViewById(hlvUserCenterMissionId);
		// 推荐显示
		hlvUserCenterRecommendId = ResUtil.getId(this,
				"hlv_usercenter_recommend");
		hlvUserCenterRecommend = (AGPHorizontalListView) findViewById(hlvUserCenterRecommendId);
		// 切换任务显示和推荐显示
		ibUserCenterMissionId = ResUtil.getId(this, "ib_usercenter_mission");
		ibUserCenterMission = (ImageButton) findViewById(ibUserCenterMissionId);
		ibUserCenterMission.setOnClickListener(this);
		ibUserCenterRecommendId = ResUtil.getId(this, "ib_usercenter_recommend");
		ibUserCenterRecommend = (ImageButton) findViewById(ibUserCenterRecommendId);
		ibUserCenterRecommend.setOnClickListener(this);

		// 安全中心
		rlUserCenterSecurityId = ResUtil.getId(this, "rl_usercenter_security");
		rlUserCenterSecurity = (RelativeLayout) findViewById(rlUserCenterSecurityId);
		rlUserCenterSecurity.setVisibility(View.GONE);
		// 绑定手机
		rlUserCenterBindMoblieId = ResUtil.getId(this,
				"rl_usercenter_bind_moblie");
		// This row's visibility is decided later in changeUI from serverType.
		rlUserCenterBindMoblie = (RelativeLayout) findViewById(rlUserCenterBindMoblieId);
		// 绑定手机号和邮箱
		tvUserCenterSecurityBindMobileId = ResUtil.getId(this,
				"tv_usercenter_security_bindmobile");
		tvUserCenterSecurityBindMobile = (TextView) findViewById(tvUserCenterSecurityBindMobileId);
		tvUserCenterSecurityBindEmailId = ResUtil.getId(this,
				"tv_usercenter_security_bindemail");
		tvUserCenterSecurityBindEmail = (TextView) findViewById(tvUserCenterSecurityBindEmailId);
		// 绑定手机号和邮箱按钮
		ibUserCenterSecurityBindMobileId = ResUtil.getId(this,
				"ib_usercenter_security_bindmobile");
		ibUserCenterSecurityBindMobile = (ImageButton) findViewById(ibUserCenterSecurityBindMobileId);
		ibUserCenterSecurityBindMobile.setOnClickListener(this);
		ibUserCenterSecurityBindEmailId = ResUtil.getId(this,
				"ib_usercenter_security_bindemail");
		ibUserCenterSecurityBindEmail = (ImageButton) findViewById(ibUserCenterSecurityBindEmailId);
		ibUserCenterSecurityBindEmail.setOnClickListener(this);
		// 修改按钮
		ibUserCenterSecurityModifyId = ResUtil.getId(this,
				"ib_usercenter_security_modify");
		ibUserCenterSecurityModify = (ImageButton) findViewById(ibUserCenterSecurityModifyId);
		ibUserCenterSecurityModify.setOnClickListener(this);

		// 充值记录
		rlUserCenterRechargeRecordId = ResUtil.getId(this,
				"rl_usercenter_rechargerecord");
		rlUserCenterRechargeRecord = (RelativeLayout) findViewById(rlUserCenterRechargeRecordId);
		rlUserCenterRechargeRecord.setVisibility(View.GONE);
		// 充值表
		lvUserCenterRechargeRecordId = ResUtil.getId(this,
				"lv_usercenter_rechargerecord");
		lvUserCenterRechargeRecord = (ListView) findViewById(lvUserCenterRechargeRecordId);
		// 充值联系
		llUserCenterRechargeRecordContactId = ResUtil.getId(this,
				"ll_usercenter_rechargerecord_contact");
		llUserCenterRechargeRecordContact = (LinearLayout) findViewById(llUserCenterRechargeRecordContactId);
		ibUserCenterRechargeRecordMobileId = ResUtil.getId(this,
				"ib_usercenter_rechargerecord_mobile");
		ibUserCenterRechargeRecordMobile = (ImageButton) findViewById(ibUserCenterRechargeRecordMobileId);
		ibUserCenterRechargeRecordMobile.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Assigned first so that the code and receiver running after this can use it as their
		// Context.
		me = AGPUserCenterActivity.this;

		// 从APP获取服务器信息，根据服务器类型进行判断
		serverType = AGPManager.getInstance().getConfig().getServerType();

		// 注册广播
		userCenterReceiver = new UserCenterReceiver();
		IntentFilter filter = new IntentFilter();
		// Every server reply for this screen arrives on this action. Registration happens before
		// onCreate sends the first query, so its reply cannot be missed.
		filter.addAction("com.norlavex.platform.RECEIVER");
		registerReceiver(userCenterReceiver, filter);

		// 初始化加载进度条
		agpProgress = new LoadingDialog(this);
		agpProgress.setCancelable(false);
		agpProgress.setProgress(1);
		agpProgress.setShowPercent(false);

		// 获取账号类型
		DbManager dbManager = new DbManager(this);
		// Only the first row of the cursor is read, for both account_type and user_account. If
		// there is no row, both fields stay null.
		Cursor cursor = dbManager.queryPlayerWithLast();
		if (null != cursor && cursor.moveToFirst()) {
			accountType = cursor
					.getString(cursor
							.getColumnIndex("account_type"));
			userAccount = cursor
					.getString(cursor
							.getColumnIndex("user_account"));
		}
		// The cursor and the database are closed whether or not a row was found.
		if (null != cursor) {
			cursor.close();
		}
		dbManager.close();
	}

	/**
	 * 通知重登
	 * 
	 * @param loginType
	 */
	private void callbackReLogin(int loginType) {
		// The message is built as tip 3 + account-type label + tip 4. For example,
		// LoginType.Facebook yields tip 3 + the facebook label + tip 4, and a type matching no
		// branch leaves the toast text empty.
		String sLogin = "";
		if (loginType == LoginType.Quick.ordinal()) {
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_3"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_text_guest"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_4"));
		} else if (loginType == LoginType.EGLS.ordinal()) {
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_3"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_text_egls"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_4"));
		} else if (loginType == LoginType.GooglePlus.ordinal()) {
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_3"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_text_google"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_4"));
		} else if (loginType == LoginType.Facebook.ordinal()) {
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_3"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_text_facebook"));
			sLogin += this.getString(ResUtil.getStringId(this,
					"egls_agp_sys_tip_4"));
		}
		// The dialog is dismissed and the listener is told the token failed; the activity itself
		// stays open.
		Toast.makeText(this, sLogin, Toast.LENGTH_SHORT).show();
		agpProgress.dismiss();
		AGPManager.getInstance().getLoginListener().onTokenFailure();
	}

	/**
	 * 封装任务列表
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getMissionList() {
		// Each entry is a map with keys missionName, missionInfo, missionImage, missionButton and
		// missionClick for MissionListAdapter. The list holds two entries on the cn server and one
		// elsewhere, because the mobile entry is only added for cn.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;

		// 绑定手机号
		if (serverType == ServerType.cn.ordinal()) {
			map = new HashMap<String, Object>();
			// 封装任务
			map.put("missionName", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_name_bindmobile")));
			map.put("missionInfo", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_info_bindmobile")));
			// A completed task gets the xi_04 image, no button and a null listener. An open task
			// gets xi_03, a button and a listener.
			if (isBindPhone) {
				// 已完成
				map.put("missionImage", BitmapFactory.decodeResource(
						getResources(), ResUtil.getDrawableId(me, "xi_04")));
				map.put("missionButton", false);
				map.put("missionClick", null);
			} else {
				map.put("missionImage", BitmapFactory.decodeResource(
						getResources(), ResUtil.getDrawableId(me, "xi_03")));
				map.put("missionButton", true);
				// The listener calls changeUI directly, so tapping the task switches to the
				// security tab inside this activity.
				map.put("missionClick", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到相关页面
						changeUI(asmstvUserCenterSecurityId);
					}
				});
			}
			list.add(map);
		}
		// 绑定邮箱账号
		map = new HashMap<String, Object>();
		// 仅EGLS账号显示绑定邮箱任务
		if (null != accountType
				&& accountType.equals(LoginType.EGLS.ordinal() + "")) {
			map.put("missionName", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_name_bindemail")));
			map.put("missionInfo", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_info_bindemail")));
			if (isBindMail) {
				// 已完成
				map.put("missionImage", BitmapFactory.decodeResource(
						getResources(), ResUtil.getDrawableId(me, "xi_04")));
				map.put("missionButton", false);
				map.put("missionClick", null);
			} else {
				map.put("missionImage", BitmapFactory.decodeResource(
						getResources(), ResUtil.getDrawableId(me, "xi_03")));
				map.put("missionButton", true);
				map.put("missionClick", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到相关页面
						changeUI(asmstvUserCenterSecurityId);
					}
				});
			}
		} else {
			// 非EGLS账号，默认显示为已绑定
			map.put("missionName", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_name_bindaccount")));
			map.put("missionInfo", this.getString(ResUtil.getStringId(this,
					"egls_agp_mission_info_bindaccount")));
			map.put("missionImage", BitmapFactory.decodeResource(getResources(),
					ResUtil.getDrawableId(me, "xi_04")));
			map.put("missionButton", false);
			map.put("missionClick", null);
		}
		list.add(map);
		return list;
	}

	/**
	 * 封装推荐列表
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getRecommendList() {
		// Returns one entry keyed recommendImage and recommendUrl, with a fixed image and link.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		map = new HashMap<String, Object>();
		map.put("recommendImage", BitmapFactory.decodeResource(getResources(),
				ResUtil.getDrawableId(me, "xi_09")));
		map.put("recommendUrl", "http://www.baidu.com");
		list.add(map);
		return list;
	}

	/************************************************************
	 * 
	 * 广播接收器对象
	 * 
	 ************************************************************/
	private class UserCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info("[UserCenterReceiver][onReceive():START]");
			// A missing extra defaults to 0, which falls into the connection-failure branch at the
			// bottom.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			// 状态码为2或0时表示连接异常
			if (stateCode != 2
					&& stateCode != 0) {
				// The broadcast carries only a state code. The request type and result are read
				// from NativeManager, so they describe the most recent native request.
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				int resultCode = -1;
				if (requestCode == RequestType.queryAccount.ordinal()) {
					// 查询账号结果返回
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					// 查询成功
					if (resultCode == ResultCode.SUCCESS.ordinal()) {

						// The values returned by these three getters are not kept.
						NativeManager.getLoginPassportAccountId();
						NativeManager.getAccountRegisterTime();
						NativeManager.getAccountDeviceId();

						// 获取手机进行判断
						bindPhone = NativeManager.getAccountMobile();
						// An empty string or the literal text "null" counts as unbound; for
						// example, "null" sets isBindPhone to false.
						if (TextUtils.isEmpty(bindPhone)
								|| bindPhone.equals("null")) {
							isBindPhone = false;
						} else {
							isBindPhone = true;
						}

						// 获取邮箱进行判断
						bindEmail = NativeManager.getAccountMail();
						if (TextUtils.isEmpty(bindEmail)
								|| bindEmail.equals("null")) {
							isBindMail = false;
						} else {
							isBindMail = true;
						}

						// 隐藏进度条
						agpProgress.dismiss();

						// 显示任务列表
						agpUserCenterMissionAdapter = new MissionListAdapter(
								me, getMissionList());
						agpUserCenterMissionAdapter.notifyDataSetChanged();
						hlvUserCenterMission
								.setAdapter(agpUserCenterMissionAdapter);

						// 显示正确的用户中心
						rlUserCenterIndex.setVisibility(View.GONE);
						rlUserCenterSecurity.setVisibility(View.GONE);
						rlUserCenterRechargeRecord.setVisibility(View.GONE);
						if (null != accountType
								&& accountType.equals(LoginType.EGLS.ordinal()
										+ "")) {
							// 安全中心
							changeUI(asmstvUserCenterSecurityId);
						} else {
							// 充值记录
							// 非EGLS账号直接进入充值记录
							changeUI(asmstvUserCenterRechargeRecordId);
						}
					} else if (resultCode == ResultCode.LOGIN_FAIL.ordinal()) {
						AGPDebugUtil
								.printInfo(me.getString(ResUtil.getStringId(me,
										"egls_agp_sys_tip_7")));
						// 重新登录
						callbackReLogin(null != accountType ? Integer.parseInt(accountType) : -1);
					} else {
						// 其他错误返回
						// 隐藏进度条
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == RequestType.queryPay.ordinal()) {
					// 查询充值记录结果返回
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					// Success for the pay query is checked against the literal 0, not a ResultCode
					// ordinal.
					if (resultCode == 0) {
						AGPDebugUtil.printInfo(me.getString(ResUtil
								.getStringId(me, "egls_agp_sys_tip_58")));
						String purchaseStr = NativeManager
								.getQueryPayResult();
						Logger.info("pay result content = "+purchaseStr);
						// 返回空，那么就显示当前无购买记录
						if (!TextUtils.isEmpty(purchaseStr)) {
							String[] purchaseArray = purchaseStr
									.split("\n");
							if (null != purchaseArray) {
								Logger.info("pay result sum  = "+purchaseArray.length);
							} else {
								Logger.info("pay result sum  = 0");
							}
							List<Map<String, Object>> purcahseList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < purchaseArray.length; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String[] purcahseContent = purchaseArray[i]
										.split(",");
								// A line with fewer than four fields still becomes a row, with
								// blank strings, so the row count always equals the line count.
								if (purcahseContent.length >= 4) {
									// channelType is 1 for every row in both branches.
									map.put("channelType", 1);
									map.put("purchaseOrder",
											purcahseContent[0]);
									map.put("purchaseDate",
											purcahseContent[1]);
									map.put("purchaseCost",
											purcahseContent[2]);
									map.put("purchaseStatus",
											purcahseContent[3]);
								} else {
									map.put("channelType", 1);
									map.put("purchaseOrder", "");
									map.put("purchaseDate", "");
									map.put("purchaseCost", "");
									map.put("purchaseStatus", "");
								}
								purcahseList.add(map);
							}
							Logger.info("pay result list  = "+purcahseList.size());
							// This happens when the text is only line breaks, because split drops
							// trailing empty strings and returns an empty array.
							if (purcahseList.size() == 0) {
								Toast.makeText(		
										me,
										me.getString(ResUtil.getStringId(me,
												"egls_agp_sys_tip_59")),
										Toast.LENGTH_SHORT).show();
							} else {
								// 填充列表
								agpUserCenterRechargeRecordAdapter = new RechargeRecordAdapter(me,
										purcahseList);
								// A new adapter replaces any previous one, so the list shows only
								// the latest query's rows.
								agpUserCenterRechargeRecordAdapter
										.notifyDataSetChanged();
								lvUserCenterRechargeRecord
										.setAdapter(agpUserCenterRechargeRecordAdapter);
							}
						} else {
							// 显示无充值记录
							Toast.makeText(		
									me,
									me.getString(ResUtil.getStringId(me,
											"egls_agp_sys_tip_59")),
									Toast.LENGTH_SHORT).show();
						}
						// 隐藏进度条
						agpProgress.dismiss();
					} else {
						// 其他错误返回
						// 隐藏进度条
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// 隐藏进度条
				agpProgress.dismiss();

				// 提示连接失败
				Toast.makeText(
						me,
						me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")),
						Toast.LENGTH_LONG).show();
			}
			Logger.info("[UserCenterReceiver][onReceive():END]");
		}
	}
}
