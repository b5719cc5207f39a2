/*
 * Singleton that manages a floating icon, a transparent full-screen mask and a popup menu panel on
 * the activity's root FrameLayout. show and onGameResume build the views through initViews, move
 * them off an old root if needed, and attach the mask and the icon. hide and onGamePause detach
 * them, close an open panel, and release every view, so each attach works with views built for the
 * activity it is given. menuShown records whether the menu should be on screen: show sets it, hide
 * clears it, and pause keeps it so that resume can restore it. Tapping the icon toggles the panel
 * beside it, and its five items lead to the account, the terms, the fan site or logout.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.account.EglsAgreementActivity;
import com.norlavex.platform.account.EglsPolicyActivity;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.platform.views.FloatIconView;
import com.norlavex.platform.views.FloatMenuView;
import com.norlavex.support.R;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.utils.ViewUtil;

public class FloatMenuManager {
    /**
     * Gates attaching in show and onGameResume only; views already on screen stay put when this
     * changes.
     */
    private boolean menuEnabled;
    private boolean menuShown;
    /**
     * True while the menu panel is attached beside the icon; the icon cannot be dragged during
     * that time.
     */
    private boolean guideShown;

    private FloatIconView floatIcon = null;
    private FloatMenuView floatMenu = null;
    private ImageView maskView = null;
    /**
     * The root the views were last attached to; it is null after hide, pause or release.
     */
    private FrameLayout rootLayout;

    //私有的类静态实例
    private static FloatMenuManager instance;

    //私有构造方法
    private FloatMenuManager () {
        this.menuEnabled = true;
        this.menuShown = false;
        this.guideShown = false;
    }

    //获取实例
    public static FloatMenuManager getInstance() {
        if(instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    public void setEnabled(boolean enable) {
        // Takes effect on the next show or onGameResume.
        menuEnabled = enable;
    }

    public void show(final Activity activity) {
        // With GamePlus sign-in enabled, show and hide do nothing.
        if(ClientConfig.isEnableGamePlusSignIn) {
            return;
        }

        if(null == activity) {
            return;
        }

        // After a hide or pause released the views, this builds new ones tied to the given
        // activity.
        initViews(activity);

        FrameLayout root = ViewUtil.getRoot(activity);

        EglsTester.printDebug("AGPFloateMenu -> show()");

        // initViews always leaves an icon, so this returns only when the activity has no root; the
        // null root is still recorded.
        if(root == null || floatIcon == null) {
            rootLayout = root;
            return;
        }

        // Already attached to this root, so there is nothing to add.
        if(floatIcon.getParent() == root) {
            return;
        }

        // Views still on an earlier root are detached before being added to the new one.
        if(rootLayout != null && floatIcon.getParent() == rootLayout) {
            rootLayout.removeView(floatIcon);
            rootLayout.removeView(maskView);
        }

        rootLayout = root;

        // menuShown stays true until hide, so onGameResume re-attaches the views after a pause.
        if(menuEnabled && !menuShown) {
            // The mask goes first so the icon, added after it, draws on top.
            root.addView(maskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            root.addView(floatIcon);
            menuShown = true;
        }
    }

    public void hide(Activity activity) {
        if(ClientConfig.isEnableGamePlusSignIn) {
            return;
        }

        if(null == activity) {
            return;
        }

        EglsTester.printDebug("AGPFloateMenu -> hide()");

        // Views are detached only when menuShown is true; an open panel is closed and the icon's
        // guide state reset as well.
        if(floatIcon != null && rootLayout != null) {
            if(menuShown) {
                rootLayout.removeView(floatIcon);
                rootLayout.removeView(maskView);

                if (guideShown) {
                    guideShown = false;

                    floatIcon.setOpenFloateMenuGuide(guideShown);
                    floatIcon.cancelGuide();
                    rootLayout.removeView(floatMenu);
                }
            }
        }

        rootLayout = null;
        // Cleared so that a later onGameResume will not re-attach until show is called again.
        menuShown = false;

        // Drops all views. The next show builds them again for its activity.
        release(activity);
    }

    /**
     * Unlike show, this ignores the GamePlus flag. It re-attaches only if the menu was shown
     * before, and never sets menuShown itself.
     */
    public void onGameResume(final Activity activity) {
        if(null == activity) {
            return;
        }

        EglsTester.printDebug("AGPFloateMenu -> onGameResume()");

        initViews(activity);

        FrameLayout root = ViewUtil.getRoot(activity);

        if(root == null || floatIcon == null) {
            rootLayout = root;
            return;
        }

        if(floatIcon.getParent() == root) {
            return;
        }

        if(rootLayout != null && floatIcon.getParent() == rootLayout) {
            rootLayout.removeView(floatIcon);
            rootLayout.removeView(maskView);
        }

        rootLayout = root;

        // Attaches only when an earlier show left menuShown true; the flag is not changed here.
        if(menuEnabled && menuShown) {
            root.addView(maskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            root.addView(floatIcon);
        }
    }

    /**
     * Same removal as hide, without the GamePlus check.
     */
    public void onGamePause(Activity activity) {
        if(null == activity) {
            return;
        }

        EglsTester.printDebug("AGPFloateMenu -> onGamePause()");

        if(floatIcon != null && rootLayout != null) {
            if(menuShown) {
                rootLayout.removeView(floatIcon);
                rootLayout.removeView(maskView);

                if (guideShown) {
                    guideShown = false;

                    floatIcon.setOpenFloateMenuGuide(guideShown);
                    floatIcon.cancelGuide();
                    rootLayout.removeView(floatMenu);
                }
            }
        }

        // menuShown is kept, unlike in hide, so the next onGameResume restores the icon.
        rootLayout = null;

        release(activity);
    }

    /**
     * Private functions
     */
    private void initViews(final Activity activity) {
        EglsTester.printDebug("AGPFloateMenu -> reset()");

        // All three views are rebuilt together when any one is missing, so old and new views are
        // never mixed.
        if(maskView == null || floatMenu == null || floatIcon == null) {
            maskView = new ImageView(activity);
            maskView.setBackgroundColor(Color.TRANSPARENT);

            floatMenu = new FloatMenuView(activity);
            floatMenu.setOnFloatMenuClickCallback(new FloatMenuView.OnFloatMenuClickCallback() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            // Position 0 reads account_type of the last player. "0" starts channel
                            // binding; any other value, including a missing row (null), opens the
                            // user center. The cursor and database are closed before either screen
                            // starts.
                            String last_login_type = null;
                            DatabaseManager dbManager = new DatabaseManager(activity);
                            Cursor cursor = dbManager.queryPlayersWithLast();
                            if(null != cursor && cursor.moveToFirst()) {
                                last_login_type = cursor.getString(cursor.getColumnIndex("account_type"));
                            }
                            if(null != cursor) cursor.close();
                            dbManager.close();
                            if("0".equals(last_login_type)) {
                                EglsPlatformHelper.getInstance().startChannelBind(activity);
                            } else {
                                activity.startActivity(new Intent(activity, EglsUserCenterActivity.class));
                            }
                            break;
                        case 1:
                            activity.startActivity(new Intent(activity, EglsAgreementActivity.class));
                            break;
                        case 2:
                            activity.startActivity(new Intent(activity, EglsPolicyActivity.class));
                            break;
                        case 3:
                            // 访问网站
                            EglsTracker.trackEventCustom("event_visit_fansite", null);

                            NaverHelper.getInstance().requestNaverCafe(activity, 0, EglsNative.getUserId(), false, false);
                            break;
                        case 4:
                            // Position 4 notifies the SDK action handler if one is registered,
                            // disables the overlay, then hides and releases all views, so only a
                            // later show brings the menu back.
                            if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                EglsSupport.getInstance().getSDKActionHandler().onHandleLogout();
                            }

                            EglsPlatformHelper.getInstance().setOverlayDisabled(true);

                            hide(activity);
                            break;
                    }
                }
            });

            floatIcon = new FloatIconView(activity);
            floatIcon.setIconClickListener(new FloatIconView.OnIconClickListener() {
                @Override
                public void onIconClick() {
                    // Toggles the panel: if it is open it is removed and dragging is enabled
                    // again; otherwise it is placed beside the icon and dragging is locked.
                    if (rootLayout != null) {
                        if (guideShown) {
                            guideShown = false;

                            rootLayout.removeView(floatMenu);

                            floatIcon.setOpenFloateMenuGuide(guideShown);
                            floatIcon.hideGuide();
                            floatIcon.setEnableMove(true);
                        } else {
                            guideShown = true;

                            floatIcon.setOpenFloateMenuGuide(guideShown);

                            if (floatIcon.isOnLeft()) {
                                // The panel goes to the right of a left-docked icon. For example,
                                // an icon at x=10 with display width 60 puts the panel at x=70 on
                                // the same y.
                                floatMenu.setX(floatIcon.getX() + floatIcon.getDisplayWidth());
                                floatMenu.setY(floatIcon.getY());

                                floatIcon.setVisibility(View.VISIBLE);

                                floatIcon.setBackground(R.drawable.egls_support_shape_floatemenu_guide_right_1);
                                floatMenu.setBackground(R.drawable.egls_support_shape_floatemenu_guide_right_2);
                            } else if (floatIcon.isOnRight()) {
                                // The panel goes to the left of a right-docked icon. For example,
                                // an icon at x=900 and a panel 300 wide puts the panel at x=600.
                                floatMenu.setX(floatIcon.getX() - floatMenu.getDisplayWidth());
                                floatMenu.setY(floatIcon.getY());

                                floatIcon.setVisibility(View.VISIBLE);

                                floatIcon.setBackground(R.drawable.egls_support_shape_floatemenu_guide_left_1);
                                floatMenu.setBackground(R.drawable.egls_support_shape_floatemenu_guide_left_2);
                            }

                            // If the icon is on neither side, the panel is added without being
                            // moved or given a new background.
                            rootLayout.addView(floatMenu);
                            floatIcon.setEnableMove(false);
                        }
                    }
                }
            });

            floatIcon.prepare();
        }
    }

    /**
     * floatIcon.release is called only with a non-null activity, but all four fields are cleared
     * in every case.
     */
    private void release(Activity activity) {
        if(null != activity) {
            EglsTester.printDebug("AGPFloateMenu -> release()");

            if(floatIcon != null) {
                floatIcon.release();
                floatIcon = null;
            }
        }

        floatIcon = null;
        floatMenu = null;
        maskView = null;
        rootLayout = null;
    }
}
