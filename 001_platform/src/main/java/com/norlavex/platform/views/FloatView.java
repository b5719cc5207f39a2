/*
 * Shows a draggable icon in its own system overlay window and, when the icon is tapped, a menu
 * window beside it. init must run first: it gets the WindowManager and screen metrics, builds
 * layout params for both windows, loads the saved icon position, creates the touch listener and
 * then inflates the views. show and hide add and remove the icon window. After each touch is
 * released, the touch listener posts a message to the static handler, which dims the icon and
 * pushes it half off-screen when it sits at an edge with the menu closed. savePosition and
 * loadPosition keep the icon position in the player property file.
 */
package com.norlavex.platform.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.platform.account.AGPAgreementActivity;
import com.norlavex.platform.account.AGPIntelligenceActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.ResUtil;

public class FloatView {
	// 도움 메뉴, 플래그 변수 //////////////////////////////////////////////////////////////////////

	private static int state = 0;

	/**
	 * Pixel coordinates of the icon's top-left corner, measured with LEFT|TOP gravity. They are
	 * static so the static handler can read them. The handler changes only iconParams.x when it
	 * docks, so these keep the undocked position.
	 */
	private static int positionX = 0;		// float icon X 좌표
	private static int positionY = 0;		// float icon Y 좌표
	private static int screenWidth = 0;		// 스크린 너비
	private static int screenHeight = 0;	// 스크린 높이

	/**
	 * The dp sizes are turned into pixels by multiplying by displayMetrics.density. For example,
	 * 36dp at density 3 is 108px.
	 */
	private static int iconWidthDp = 36;	// float icon의 너비
	private static int iconHeightDp = 42;	// float icon의 높이
	/**
	 * Overwritten in createViews to 200, 150 or 50, depending on the server type and the extra
	 * buttons. It is used only to place the menu to the left of a right-side icon.
	 */
	private static int menuOffsetDp = 50;	// menu의 X 오프셋

	private static DisplayMetrics displayMetrics;

	private int downRawX = 0;				// 눌렸던 지점 X 좌표
	private int downRawY = 0;				// 눌렸던 지점 Y 좌표
	private int touchOffsetX = 0;			// float icon X 오프셋
	private int touchOffsetY = 0;			// float icon Y 오프셋

	private boolean attached = false;		// float icon 붙음 상태
	private static boolean menuShowing = false;	// 메뉴 보임 상태
	private boolean dragging = false;		// float icon 드래그 상태
	/**
	 * True when the icon's centre is in the left half of the screen. It decides which edge the
	 * handler docks to and which side the menu opens on.
	 */
	private static boolean leftSide = true;

	private static WindowManager windowManager;
	private static WindowManager.LayoutParams iconParams; // float icon의 LayoutParams
	private static WindowManager.LayoutParams menuParams; // menu의 LayoutParams

	private static LinearLayout iconView; 	// float icon의 view
	private static LinearLayout menuView; 	// menu의 view

	private RelativeLayout agreementLayout;
	private RelativeLayout operationLayout;
	private RelativeLayout naverCafeLayout;

	private LinearLayout iconBackground;  	// float icon의 background view
	private LinearLayout menuLayout;		// menu의 view
	private static ImageView iconImage;
	private TextView userCenterText; 		// 회원센터 버튼
	private TextView agreementText;			// 약관 버튼
	private TextView operationText;			// 고객센터 버튼
	private TextView naverCafeText;			// 네이버 카페 버튼

	private static View.OnTouchListener touchListener; // 터치 이벤트

	private DbManager database;

	/**
	 * Ignores msg.what and acts on state. The edge test uses the stored positionX, and the shift
	 * goes only into iconParams.x, so half of the icon's measured width ends up off-screen.
	 * Example: a 96px icon at positionX 0 is drawn at x -48. Any exception, for example a view
	 * that is not attached, is swallowed.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (state) {
				case 0:
					if (leftSide) {
						if (!menuShowing && positionX <= 0) {
							setAlpha(iconParams, 0.5f);
							setPosition(iconParams, positionX - (iconImage.getMeasuredWidth() / 2), positionY);
							windowManager.updateViewLayout(iconView, iconParams);
						}
					} else {
						// Right side: an icon at screenWidth 1080 with width 96 docks once
						// positionX reaches 984, the drag clamp's maximum, and is drawn at 1032.
						if (!menuShowing && (positionX + iconImage.getMeasuredWidth()) >= screenWidth) {
							setAlpha(iconParams, 0.5f);
							setPosition(iconParams, positionX + (iconImage.getMeasuredWidth() / 2), positionY);
							windowManager.updateViewLayout(iconView, iconParams);
						}
					}
					break;
				case 3:
					// Mode 3 first moves a right-side icon to x 0, then applies the same
					// half-off-left dock as mode 0.
					if (positionX > 0) {
						positionX = 0;
						leftSide = true;
						setPosition(iconParams, positionX, positionY);
						windowManager.updateViewLayout(iconView, iconParams);
					}
					if (!menuShowing && positionX <= 0) {
						setAlpha(iconParams, 0.5f);
						setPosition(iconParams, positionX - (iconImage.getMeasuredWidth() / 2), positionY);
						windowManager.updateViewLayout(iconView, iconParams);
					}
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	// 웹 도움 메뉴 초기화
	public void init(Context context) {
		// On the first call only, windowManager must be set before updateScreenSize and before
		// displayMetrics is filled. The menuParams block below needs both, through loadPosition
		// and the density conversion.
		if (null == windowManager) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			updateScreenSize();
			state = 0;

			displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}

		if (null == menuParams) {
			menuParams = new WindowManager.LayoutParams();
	        // TYPE_TOAST is chosen on KitKat up to just before N_MR1, and TYPE_PHONE elsewhere.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
	        	setType(menuParams, WindowManager.LayoutParams.TYPE_PHONE);
	        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setType(menuParams, WindowManager.LayoutParams.TYPE_TOAST);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setType(menuParams, WindowManager.LayoutParams.TYPE_TOAST);
			} else {
				setType(menuParams, WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setFlags(menuParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setFlags(menuParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} else {
				setFlags(menuParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setGravity(menuParams, Gravity.LEFT | Gravity.TOP);
			// Called here so positionX and positionY hold the saved values before the menu
			// position is computed and before iconParams is placed below.
			loadPosition();
			// The initial menu spot is just to the right of the icon. The touch listener
			// recomputes it each time the menu opens.
			setPosition(menuParams, positionX + (int) (iconWidthDp * displayMetrics.density), positionY);
			setWidth(menuParams, WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(menuParams, WindowManager.LayoutParams.WRAP_CONTENT);
			menuParams.format = PixelFormat.RGBA_8888;
		}

		// iconParams is static, so only the first FloatView instance to reach this block creates
		// the listener and the views. The listener then reads and writes that instance's fields.
		if (null == iconParams) {
			iconParams = new WindowManager.LayoutParams();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				setType(iconParams, WindowManager.LayoutParams.TYPE_PHONE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setType(iconParams, WindowManager.LayoutParams.TYPE_TOAST);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setType(iconParams, WindowManager.LayoutParams.TYPE_TOAST);
			} else {
				setType(iconParams, WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setFlags(iconParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setFlags(iconParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} else {
				setFlags(iconParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
	        setGravity(iconParams, Gravity.LEFT | Gravity.TOP);
			setPosition(iconParams, positionX, positionY);
			setWidth(iconParams, WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(iconParams, WindowManager.LayoutParams.WRAP_CONTENT);
			iconParams.format = PixelFormat.RGBA_8888;

			// Tracks a press on the icon image. A press counts as a tap only if it starts inside
			// the icon's measured size and moves no more than 20px. Longer moves drag the icon
			// instead. Returning true consumes every event.
			touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();

					int xRaw = (int) event.getRawX();
					int yRaw = (int) event.getRawY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downRawX = xRaw;
						downRawY = yRaw;
						// The touch point's offset from the icon's corner, kept so the icon does
						// not jump under the finger while dragging.
						touchOffsetX = xRaw - positionX;
						touchOffsetY = yRaw - positionY;

						// Only the upper bounds are checked. When this holds, dragging marks a
						// possible tap, and the icon is made fully opaque at once.
						if (touchOffsetX <= iconImage.getMeasuredWidth() && touchOffsetY <= iconImage.getMeasuredHeight()) {
							dragging = true;
							setAlpha(iconParams, 1);
							windowManager.updateViewLayout(iconView, iconParams);
						} else {
							dragging = false;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!menuShowing) {
							// 움직였을 경우 처리
							if (Math.abs(downRawX - xRaw) > 20 || Math.abs(downRawY - yRaw) > 20) {
								positionX = xRaw - touchOffsetX;
								positionY = yRaw - touchOffsetY;

								// The position is clamped so the whole icon stays on-screen.
								// Example: with screenWidth 1080 and a 96px icon, positionX is
								// kept within 0..984.
								if (positionX < 0)
									positionX = 0;
								if (positionY < 0)
									positionY = 0;
								if ((positionX + iconImage.getMeasuredWidth()) > screenWidth)
									positionX = screenWidth - iconImage.getMeasuredWidth();
								if ((positionY + iconImage.getMeasuredHeight()) > screenHeight)
									positionY = screenHeight - iconImage.getMeasuredHeight();

								setPosition(iconParams, positionX, positionY);
								windowManager.updateViewLayout(iconView, iconParams);

								// Once the icon has moved, the later ACTION_UP is handled as the
								// end of a drag rather than a tap.
								dragging = false;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						if (dragging) {
							if (!menuShowing) {
								// 움직이지 않았을 경우 처리
								if (leftSide) {
									// iconParams.x is reset to positionX, which undoes the
									// half-off-screen docking shift before the menu opens.
									setPosition(iconParams, positionX, positionY);
									windowManager.updateViewLayout(iconView, iconParams);

									iconBackground.setVisibility(View.VISIBLE);
									iconBackground.setBackgroundResource(ResUtil.getDrawableId(context, "kr_23_li"));
									if (state != 3) {
										// The menu opens to the right of a left-side icon, offset
										// by iconWidthDp in pixels (108px at density 3).
										setPosition(menuParams, positionX + (int) (iconWidthDp * displayMetrics.density), positionY);
										windowManager.addView(menuView, menuParams);
										menuLayout.setBackgroundResource(ResUtil.getDrawableId(context, "kr_23_r"));
									}
								} else {
									setPosition(iconParams, positionX, positionY);
									windowManager.updateViewLayout(iconView, iconParams);

									iconBackground.setVisibility(View.VISIBLE);
									iconBackground.setBackgroundResource(ResUtil.getDrawableId(context, "kr_23_ri"));
									if (state != 3) {
										// The menu opens to the left of a right-side icon by
										// menuOffsetDp in pixels. Example: 150dp at density 3 puts
										// it 450px left of positionX.
										setPosition(menuParams, positionX - (int) (menuOffsetDp * displayMetrics.density), positionY);
										windowManager.addView(menuView, menuParams);
										menuLayout.setBackgroundResource(ResUtil.getDrawableId(context, "kr_23_l"));
									}
								}
								menuShowing = true;
							} else {
								// With the menu open, only a release strictly inside the icon
								// bounds closes it. Releases elsewhere leave the menu open.
								if (	xRaw - positionX > 0
										&& xRaw - positionX <= iconImage.getMeasuredWidth()
										&& yRaw - positionY > 0
										&& yRaw - positionY <= iconImage.getMeasuredHeight()) {
									// 메뉴 버튼 클릭했음을 의미
									setPosition(iconParams, positionX, positionY);
									windowManager.updateViewLayout(iconView, iconParams);

									if (state != 3) {
										windowManager.removeViewImmediate(menuView);
									}
									iconBackground.setVisibility(View.GONE);
									menuShowing = false;
								}
							}
						} else {
							// After a drag, the side is recomputed from the new position so the
							// handler docks to the nearer edge.
							updateSide(state);
						}
						dragging = false;
						// Every release ends by asking the handler to dock. While the menu is
						// showing, the handler changes nothing.
						handler.sendEmptyMessage(0);
						break;
					}
					return true;
				}
			};

			createViews(context);
		}
	}

	// interface //////////////////////////////////////////////////////////////

	// 웹 도움 아이콘 보여주기
	public void show(Context context) {
		try {
			// The WindowManager is fetched again from the given context on every call. The add is
			// skipped if init has not built the views and params.
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			if (!attached) {
				if (null != iconBackground) {
					iconBackground.setVisibility(View.GONE);
				}
				if (null != windowManager && null != iconView && null != iconParams)
					windowManager.addView(iconView, iconParams);
				// If addView throws, this line is not reached and attached stays false, so a later
				// call tries again.
				attached = true;
				menuShowing = false;
				// Resets menuShowing so that a menu removed by hide is not treated as still open,
				// and posts a message so the icon docks straight away.
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
		}
	}

	// 웹 도움 아이콘 숨기기
	public void hide(Context context) {
		try {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			if (null != iconBackground) {
				iconBackground.setVisibility(View.GONE);
			}
			if (null != windowManager) {
				if (attached && null != iconView) {
					attached = false;
					windowManager.removeViewImmediate(iconView);
				}
				// menuShowing is left true here. show clears it when the icon is added back.
				if (menuShowing && null != menuView) {
					windowManager.removeViewImmediate(menuView);
				}
			}
		} catch (Exception e) {
		}
	}

	// 웹 도움 아이콘 상태 가져오기
	public boolean isShowing() {
		return attached;
	}

	// 스크린 해상도 얻기
	public void updateScreenSize() {
		// On API 17 and later, getRealSize gives the full display size, including system bars. The
		// icon is clamped and docked against that size. windowManager must already be set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			windowManager.getDefaultDisplay().getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
	}

	// 도움 아이콘 포지션 저장
	public void savePosition() {
		// The position is stored as decimal strings under "left" and "top" and written to the
		// player property file at once.
		Logger.debug("[AGPFloatView][savePoint():moveToX = " + positionX + "]");
		Logger.debug("[AGPFloatView][savePoint():moveToY = " + positionY + "]");
		AGPManager.getInstance().getPlayerProps().put("left", "" + positionX);
		AGPManager.getInstance().getPlayerProps().put("top", "" + positionY);
		FileUtil.savePropFile(AGPManager.getInstance().getPlayerPropFile(), AGPManager.getInstance().getPlayerProps());
	}

	// 도움 아이콘 포지션 불러오기
	public void loadPosition() {
		// When the property set is null or empty after loading, positionX and positionY and
		// leftSide keep their current values, which start at 0, 0 and true.
		FileUtil.loadPropFile(AGPManager.getInstance().getPlayerPropFile(), AGPManager.getInstance().getPlayerProps());

		if (null != AGPManager.getInstance().getPlayerProps() && AGPManager.getInstance().getPlayerProps().size() > 0) {
			String top = AGPManager.getInstance().getPlayerProps().get("top");
			String left = AGPManager.getInstance().getPlayerProps().get("left");

			if (null != left && left.length() != 0) {
				// A value that is not an integer makes parseInt throw NumberFormatException.
				// Nothing in this method catches it, so the exception reaches the caller (init).
				positionX = Integer.parseInt(left);
			} else {
				positionX = 0;
			}
			if (null != top && top.length() != 0) {
				positionY = Integer.parseInt(top);
			} else {
				// A missing top centres the icon vertically. iconHeightDp / 2 is integer division,
				// giving 21. Example: screenHeight 1920 at density 3 gives 960 - 63 = 897.
				positionY = (int) (screenHeight / 2 - (iconHeightDp / 2) * displayMetrics.density);
			}

			// The side is chosen by the icon's centre, using the dp width, not the measured width.
			// Example: width 1080 at density 3 gives left side for positionX up to 486.
			if (positionX + (iconWidthDp / 2) * displayMetrics.density <= screenWidth / 2) {
				leftSide = true;
			} else {
				leftSide = false;
			}
		}

		Logger.debug("[AGPFloatView][loadPoint():moveToX = " + positionX + "]");
		Logger.debug("[AGPFloatView][loadPoint():moveToY = " + positionY + "]");
	}

	private void createViews(final Context context) {
		// 한국 서버는 회원센터 외에 약관, 고객센터 버튼과 (네이버 카페 준비 시) 네이버 카페 버튼을 출력
		int serverType = AGPManager.getInstance().getConfig().getServerType();
		// The wider offsets give room for the extra menu buttons shown for this server type.
		if (serverType == Constants.ServerType.kr.ordinal()) {
			// 국내도 네이버 카페는 있을 수도 있고 없을 수도 있다.
			if (AGSManager.getNaverHelper().isReady()) {
				menuOffsetDp = 200;
			} else {
				menuOffsetDp = 150;
			}
		} else {
			menuOffsetDp = 50;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// The layouts are inflated with no parent because they are added straight to the
		// WindowManager as their own windows.
		iconView = (LinearLayout) inflater.inflate(
				ResUtil.getLayoutId(context, "egls_agp_floatview_icon_layout"), null);
		iconView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		menuView = (LinearLayout) inflater.inflate(
				ResUtil.getLayoutId(context, "egls_agp_floatview_menu_layout"), null);
		menuView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		iconBackground = (LinearLayout) iconView.findViewById(ResUtil.getId(context, "ll_floatview_icon_bg"));
		iconImage = (ImageView) iconView.findViewById(ResUtil.getId(context, "floatview_main_imageview_icon"));
		iconImage.setOnTouchListener(touchListener);

		menuLayout = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "floatview_main_linearlayout_menu"));

		// Measuring with UNSPECIFIED makes getMeasuredWidth and getMeasuredHeight valid before the
		// first layout pass. The handler and the touch listener read these for clamping, hit tests
		// and docking.
		iconView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The layout buttons for the agreement and support screens, and the fourth button when the
		// helper is ready, are made visible only for this server type. The others stay as the
		// layout defines them.
		if (serverType == Constants.ServerType.kr.ordinal()) {
			// 국내는 조건에 따라 아래 버튼들이 변경될 수 있다.
			agreementLayout = (RelativeLayout) menuView.findViewById(ResUtil.getId(context, "floatview_menu_rl_agreement"));
			agreementLayout.setVisibility(View.VISIBLE);
			operationLayout = (RelativeLayout) menuView.findViewById(ResUtil.getId(context, "floatview_menu_rl_op"));
			operationLayout.setVisibility(View.VISIBLE);
			if (AGSManager.getNaverHelper().isReady()) {
				naverCafeLayout = (RelativeLayout) menuView.findViewById(ResUtil.getId(context, "floatview_menu_rl_navercafe"));
				naverCafeLayout.setVisibility(View.VISIBLE);
			}
		}

		userCenterText = (TextView) menuView.findViewById(ResUtil.getId(context, "floatview_main_textview_usercenter"));
		userCenterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserCenter(context);
			}
		});

		if (serverType == Constants.ServerType.kr.ordinal()) {
			agreementText = (TextView) menuView.findViewById(ResUtil.getId(context, "floatview_main_textview_agreement"));
			agreementText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAgreement(context);
				}
			});
			operationText = (TextView) menuView.findViewById(ResUtil.getId(context, "floatview_main_textview_op"));
			operationText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOperation(context);
				}
			});

			if (AGSManager.getNaverHelper().isReady()) {
				naverCafeText = (TextView) menuView.findViewById(ResUtil.getId(context, "floatview_main_textview_navercafe"));
				naverCafeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request uses the activity held by AGPManager, not the context
						// captured when the views were built.
						openNaverCafe(AGPManager.getInstance().getActivity());
						AGPManager.getInstance().getIgawHelper().eventIgawFansite();
					}
				});
			}
		}
	}

	/**
	 * Reads account_type of the last-login account row. The cursor and database are closed
	 * before the icon hides and an activity starts.
	 */
	private void openUserCenter(final Context context) {
		String accountType = null;
		database = new DbManager(context);
		// Reads account_type from the last-login account row. When there is no row, accountType
		// stays null and the user center opens.
		Cursor cursor = database.queryPlayerWithLast();
		if (null != cursor && cursor.moveToFirst()) {
			accountType = cursor.getString(cursor.getColumnIndex("account_type"));
		}
		if (null != cursor) {
			cursor.close();
		}
		database.close();

		// The icon and the menu are removed before the activity starts. The overlay only returns
		// when show is called again.
		hide(context);
		// account_type is stored as text, so it is compared with the Quick login type's ordinal
		// turned into a string.
		if ((PlatformConstants.LoginType.Quick.ordinal() + "").equals(accountType)) {
			// quick		
			context.startActivity(new Intent(context, AGPBindAccountActivity.class));
		} else {
			context.startActivity(new Intent(context, AGPUserCenterActivity.class));
		}
	}

	private void openAgreement(final Context context) {
		context.startActivity(new Intent(context, AGPAgreementActivity.class));
	}

	private void openOperation(final Context context) {
		context.startActivity(new Intent(context, AGPIntelligenceActivity.class));
	}

	private void openNaverCafe(final Activity activity) {
		// Calling hide and then show removes the menu and re-adds the icon with menuShowing false
		// and the background hidden, which closes the menu before the request is sent.
		hide(activity);
		show(activity);		
		AGPManager.getInstance().requestNaverCafe(activity, 0, NativeManager.getLoginPassportAccountId());
	}

	private void updateSide(int agp_state) {
		// Uses the measured icon centre. Example: a 96px icon on a 1080px screen is on the left
		// side for positionX up to 492.
		if (positionX + (iconImage.getMeasuredWidth() / 2) <= screenWidth / 2) {
			leftSide = true;
		} else {
			leftSide = false;
		}
	}

	private void setType(WindowManager.LayoutParams layoutParams, int type) {
		layoutParams.type = type;
	}

	private void setFlags(WindowManager.LayoutParams layoutParams, int flags) {
		layoutParams.flags = flags;
	}

	private void setGravity(WindowManager.LayoutParams layoutParams, int gravity) {
		layoutParams.gravity = gravity;
	}

	/**
	 * Static so the static handler can call it. Only the params are changed: the window moves only
	 * after updateViewLayout or addView.
	 */
	private static void setPosition(WindowManager.LayoutParams layoutParams, int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
	}

	private void setWidth(WindowManager.LayoutParams layoutParams, int width) {
		layoutParams.width = width;
	}

	private void setHeight(WindowManager.LayoutParams layoutParams, int height) {
		layoutParams.height = height;
	}

	/**
	 * Static for the same reason as setPosition. The handler uses 0.5 for a docked icon, and the
	 * touch listener uses 1 while a tap is in progress.
	 */
	private static void setAlpha(WindowManager.LayoutParams layoutParams, float alpha) {
		layoutParams.alpha = alpha;
	}
}
