/*
 * Gates every call into the Igaw SDK classes (IgawCommon, IgawLiveOps, IgawAdbrix) behind one
 * process-wide readiness flag held by a lazily created singleton. checkState(Activity) reads app
 * metadata and, only on success, sets the flag and opens service push, deferred deep links and the
 * popup resource request. Until then every other public method, including the lifecycle hooks,
 * popup controls and event tracking, returns without doing anything, so checkState must run before
 * anything else. The open methods also set the enable flags, and onResume reads the service push
 * flag to decide whether to resume LiveOps.
 */
package com.norlavex.platform.igaw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.interfaces.DeferredLinkListener;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawHelper {
	
	public static String EVENT_NAME_TERMS_AGREE = "terms_agree";
	public static String EVENT_NAME_SOCIAL_LOGIN = "social_login";
	
  	public static String SPACE_KEY_EGLS_LOGIN	= "egls_login";
	private static String EVENT_NAME_SPLASH_IMAGE	= "splash_image";
	private static String EVENT_NAME_CHARATER_SELECT	= "character_select";
	private static String EVENT_NAME_CHARATER_NAME	= "character_name";
	private static String EVENT_NAME_TUTORIAL_START	= "tutorial_start";
	private static String EVENT_NAME_TUTORIAL_COMPLETE	= "tutorial_complete";
	/**
	 * These two names end in a space because the numeric level is appended, so level 12 becomes
	 * "level 12".
	 */
	private static String EVENT_NAME_ROLE_LEVEL_UP	= "level ";
	private static String EVENT_NAME_VIP_LEVEL_UP	= "vip ";
	private static String EVENT_NAME_VISIT_SHOP	= "visit_shop";
	private static String EVENT_NAME_VISIT_FANSITE	= "visit_fansite";

	/**
	 * Set to true by the matching open method; onResume reads only isEnableServicePush.
	 */
	private boolean isEnableServicePush = false;
	private boolean isEnableClientPush = false;
	private boolean isEnableDeepLink = false;
	private boolean isEnablePopup = false;
	/**
	 * Backs isReady(); false until checkState(Activity) passes, and set back to false by any later
	 * check that fails.
	 */
	private boolean checkState = false;
	
	
	private static IgawHelper instance = null;
	private IgawHelper(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized IgawHelper getInstance(){
		if (null == instance) {
			instance = new IgawHelper();
		}
		return instance;
	}
	
	/**
	 * 1.startSession()함수 호출
	 * 2.isEnableServicePush값이 true이면 IgawLiveOps.resume()함수를 호출한다.
	 */
	public void onResume(){
		if(isReady()){
			IgawCommon.startSession(AGPManager.getInstance().getActivity());		
			if(isEnableServicePush()){
			    IgawLiveOps.resume(AGPManager.getInstance().getActivity());			    
			}
		}
	}
	
	/**
	 * 1.endSession()함수 호출
	 */
	public void onPause(){
		if(isReady()){
			IgawCommon.endSession();
		}		
	}
	
	/**
	 * 1.onNewIntent(Activity activity, Intent data)함수 호출
	 */
	public void onNewIntent(Intent intent){
		if(isReady()){
			IgawLiveOps.onNewIntent(AGPManager.getInstance().getActivity(), intent);
		}
	}
	
	
	/** 서버 타입이 kr이 아니거나 igaworks_app_key, igaworks_hash_key 둘중 하나라도 설정되어 있지 않다면 모든 기능을 사용할 수 없게된다.
	 * 1.서버 타입이 kr인지 체크 - 아니면 resultCode 3.
	 * 2.igaworks_app_key 정상적으로 설정되었는지 체크 - 아니면 resultCode 1.
	 * 3.igaworks_hash_key 정상적으로 설정되었는지 체크 - 아니면 resultCode 2.
	 * 4.모두 정상적으로 설정되었다면 서비스 푸쉬, 딥링크, 인기팝업을 오픈한다.
	 */
	public void checkState(Activity activity){
		// Every branch below overwrites -1, so the switch always lands on one of its four cases.
		int resultCode = -1;
		if(AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", -1) != Constants.ServerType.kr.ordinal()){
			resultCode = 3;
		}
		else{
			if(AppUtil.getAppMeta(activity).getInt("igaworks_app_key", 0) == 0){
				resultCode = 1;
			}
			else{						
				if(TextUtils.isEmpty(AppUtil.getAppMeta(activity).getString("igaworks_hash_key", ""))){					
					resultCode = 2;
				}
				else{
					resultCode = 0;
				}			
			}
		}
		
		switch(resultCode){
		case 3:
			checkState = false;
			Logger.log("[IgawHelper - checkState():resultCode = 3]");
			break;
		// The flag must be set before the open calls, because each of them returns at once unless
		// isReady() is true.
		case 0:
			checkState = true;
			openIgawServicePush(activity);
			openIgawDeepLink(activity);
			// The result of the resource request is only logged.
			openIgawPopup(activity, new LiveOpsPopupResourceEventListener() {
				public void onReceiveResource(boolean isReceive) {
					Logger.log("onReceiveResource():isReceive = " + isReceive);
				}
			});	
			Logger.log("[IgawHelper - checkState():resultCode = 0]");
			break;
		case 1:
			checkState = false;
			Logger.log("[IgawHelper - checkState():resultCode = 1]");
			break;
		case 2:
			checkState = false;
			Logger.log("[IgawHelper - checkState():resultCode = 2]");
			break;
		};
	}
	
	/**
	 * IGAW 사용가능 여부를 반환한다. false이면 모든 요청을 차단한다.
	 */
	public boolean isReady(){
		return checkState;
	}
		
	/** IGAW 서비스 푸쉬 오픈
	 * @param activity
	 */
	public void openIgawServicePush(Activity activity){
		if(isReady()){
			AGPDebugUtil.printInfo("openIgawServicePush():executed");
			setEnableServicePush(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUuid());
			// openIgawDeepLink also calls initialize, so a successful checkState reaches it
			// through both methods.
			IgawLiveOps.initialize(activity);		
			IgawLiveOps.setNotificationIconStyle(activity.getApplicationContext(), "egls_igaw_push_icon", "", 0xffe90f0f);			
		}		
	}
	
	/** IGAW 딥링크 오픈
	 * @param activity
	 */
	public void openIgawDeepLink(final Activity activity){
		if(isReady()){
			AGPDebugUtil.printInfo("openIgawDeepLink():executed");
			setEnableDeepLink(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUuid());		
			IgawLiveOps.initialize(activity);
			// Each deferred link received is opened as a browsable view intent through the
			// captured activity.
			IgawCommon.setDeferredLinkListener( activity , new DeferredLinkListener(){
				@Override
				public void onReceiveDeeplink(String deeplink) {
					// 받은 딥링크를 VIEW 인텐트로 연다
					try{
						Logger.log("IGAWORKS Facebook Deeplink: " + deeplink);
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						intent.addCategory(Intent.CATEGORY_BROWSABLE); 
						intent.setData(Uri.parse(deeplink)); 
						activity.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});		
		}		
	}
	
	/**  IGAW 인기팝업 리소스 요청 오픈
	 * @param activity
	 */
	public void openIgawPopup(Activity activity, LiveOpsPopupResourceEventListener listener){
		if(isReady()){
			AGPDebugUtil.printInfo("openIgawPopup():executed");
			setEnablePopup(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUuid());
			requestIgawPopupResource(activity, listener);	
		}		
	}
	
	
	/** IGAW 인기팝업 리소스 요청. 결과는 listener로 전달된다.
	 * @param activity
	 */
	private void requestIgawPopupResource(Activity activity, LiveOpsPopupResourceEventListener listener){
		if(isReady()){
			AGPDebugUtil.printInfo("requestIgawPopupResource():executed");
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUuid());
			IgawLiveOps.requestPopupResource(activity.getApplicationContext(), listener);
		}		
	}
		
	/** 공간키에 해당하는 인기팝업을 띄운다.
	 * @param activity
	 * @param spaceKey
	 */
	public void showIgawPopUp(Activity activity, String spaceKey){
		if(isReady()){
			AGPDebugUtil.printInfo("showIgawPopUp():executed(spaceKey = " +spaceKey+ ")");
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUuid());
			IgawLiveOps.showPopUp(activity, spaceKey, new LiveOpsDeepLinkEventListener(){
				@Override
				public void onReceiveDeeplinkData(String msg) {
					Logger.log("[LiveOpsDeepLinkEventListener - onReceiveDeeplinkData():msg = "+msg+"]");
				}			
			});	
		}		
	}
	
	
	/**
	 * @param eventListener
	 */
	public void setIgawLiveOpsPopupEventListener(LiveOpsPopupEventListener eventListener){
		if(isReady()){
			if(null != eventListener){
				AGPDebugUtil.printInfo("setIgawLiveOpsPopupEventListener():executed");
				IgawLiveOps.setLiveOpsPopupEventListener(eventListener);			
			}
		}
	}
	
	
	/** 현재 열려있는 팝업을 강제로 종료.
	 */
	public void destroyIgawPopup(){
		if(isReady()){
			AGPDebugUtil.printInfo("destroyIgawPopup():executed");
			IgawLiveOps.destroyPopup();
		}		
	}
	
	
	/** 모든 열려있는 팝업을 강제로 종료.
	 */
	public void destroyIgawAllPopups(){
		if(isReady()){
			AGPDebugUtil.printInfo("destroyIgawAllPopups():executed");
			IgawLiveOps.destroyAllPopups();
		}
	}
	
	
	/** 스플래시 이미지
	 */
	public void eventIgawSplashImage(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawSplashImage():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_SPLASH_IMAGE);
			IgawAdbrix.retention(EVENT_NAME_SPLASH_IMAGE);
		}
	}
	
	
	/** 약관 동의 화면
	 */
	public void eventIgawTermsAgree(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawTermsAgree():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_TERMS_AGREE);
			IgawAdbrix.retention(EVENT_NAME_TERMS_AGREE);
		}
	}
	
	
	/** 소셜 로그인 화면
	 */
	public void eventIgawSocialLogin(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawSocialLogin():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_SOCIAL_LOGIN);
			IgawAdbrix.retention(EVENT_NAME_SOCIAL_LOGIN);
		}
	}
	
	
	/** 구매 완료
	 * @param productId : 상품별 ID
	 * @param productName : 상품별 이름
	 * @param productCategory : 상품별 카테고리
	 * @param price : 가격
	 * @param quantity : 상품 개수
	 * @param OrderId : 주문 ID
	 */
	public void eventIgawPurchase(Context context, String productId, String productName, String productCategory, double price, int quantity, String OrderId){
		// The currency comes from the server type in AGPManager's config, not from the metadata
		// value checkState reads; any type not listed keeps the KRW default, and ru also maps to
		// KRW.
		if(isReady()){
			IgawAdbrix.Currency currency = IgawAdbrix.Currency.KR_KRW;		
			if(AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.cn.ordinal()){
				currency = IgawAdbrix.Currency.CH_CHY;		
			}
			else if( AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.tw.ordinal()){
				currency = IgawAdbrix.Currency.TW_TWD;					}
			else if( AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.kr.ordinal()){
				currency = IgawAdbrix.Currency.KR_KRW;		
			}
			else if( AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.us.ordinal()){
				currency = IgawAdbrix.Currency.US_USD;
			}
			else if( AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.jp.ordinal()){
				currency = IgawAdbrix.Currency.JP_JPY;		
			}
			else if( AGPManager.getInstance().getConfig().getServerType() == Constants.ServerType.ru.ordinal()){
				currency = IgawAdbrix.Currency.KR_KRW;		
			}
			
			AGPDebugUtil.printInfo("eventIgawPurchase():executed");
			IgawAdbrix.purchase(context, productId, productName, productCategory, price, quantity, currency, OrderId);
		}		
	}
	
	
	/** 캐릭터 선택
	 */
	public void eventIgawCharacterSelect(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawCharacterSelect():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_SELECT);
			IgawAdbrix.retention(EVENT_NAME_CHARATER_SELECT);
		}
	}
	
	
	/** 캐릭터 닉네임
	 */
	public void eventIgawCharacterName(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawCharacterName():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_NAME);
			IgawAdbrix.retention(EVENT_NAME_CHARATER_NAME);
		}
	}
	
	
	/** 튜토리얼 시작
	 */
	public void eventIgawTutorialStart(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawTutorialStart():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_START);
			IgawAdbrix.retention(EVENT_NAME_TUTORIAL_START);
		}
	}
	
	
	/** 튜토리얼 완료
	 */
	public void eventIgawtutorialComplete(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawtutorialComplete():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_COMPLETE);
			IgawAdbrix.retention(EVENT_NAME_TUTORIAL_COMPLETE);
		}
	}
	
	
	/** 레벨업
	 */
	public void eventIgawRoleLevelUp(int Level){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawRoleLevelUp():executed(level = " + Level + ")");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_ROLE_LEVEL_UP + Level);
			IgawAdbrix.retention(EVENT_NAME_ROLE_LEVEL_UP + Level);	
		}
	}
	
	
	/** VIP레벨업
	 */
	public void eventIgawVIPLevelUp(int Vip){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawVIPLevelUp():executed(level = " + Vip + ")");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VIP_LEVEL_UP + Vip);
			IgawAdbrix.retention(EVENT_NAME_VIP_LEVEL_UP + Vip);	
		}
	}
	
	
	/** 상점방문
	 */
	public void eventIgawVisitShop(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawVisitShop():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_SHOP);
			IgawAdbrix.retention(EVENT_NAME_VISIT_SHOP);
		}
	}
	
	
	/** 팬 사이트 방문
	 */
	public void eventIgawFansite(){
		if(isReady()){
			AGPDebugUtil.printInfo("eventIgawFansite():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_FANSITE);
			IgawAdbrix.retention(EVENT_NAME_VISIT_FANSITE);
		}
	}
	
	
	
	
	/**
	 * The setters only change the stored flags and make no SDK calls.
	 */
	public boolean isEnableServicePush() {
		return isEnableServicePush;
	}
	public void setEnableServicePush(boolean isEnableServicePush) {
		this.isEnableServicePush = isEnableServicePush;
	}
	public boolean isEnableClientPush() {
		return isEnableClientPush;
	}
	public void setEnableClientPush(boolean isEnableClientPush) {
		this.isEnableClientPush = isEnableClientPush;
	}
	public boolean isEnableDeepLink() {
		return isEnableDeepLink;
	}
	public void setEnableDeepLink(boolean isEnableDeepLink) {
		this.isEnableDeepLink = isEnableDeepLink;
	}
	public boolean isEnablePopup() {
		return isEnablePopup;
	}
	public void setEnablePopup(boolean isEnablePopup) {
		this.isEnablePopup = isEnablePopup;
	}
}
