/*
 * Lazily created singleton that puts a floating banner on the current activity's root FrameLayout,
 * shows a message with an animation, and hides it after a countdown. showBanner creates the view
 * if needed, moves it off an earlier root, and starts a background thread. That thread ticks
 * countdown once a second while bannerAdded is true, then runs the hide animation on the UI
 * thread. Removal is posted to the root and then to the UI thread, where it clears banner,
 * rootLayout and bannerAdded, so the next show builds a new view. Tapping the banner while
 * countdown is above zero removes it, disables the overlay and opens the sign-in screen.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.views.EglsFloateBannerView;
import com.norlavex.support.utils.ViewUtil;

public class FloatBannerManager {
    /**
     * True from addView until the deferred removal runs; the countdown thread leaves its loop
     * early once this turns false.
     */
    private boolean bannerAdded;

    private EglsFloateBannerView banner;
    private FrameLayout rootLayout;

    /**
     * Written by the background countdown thread and read by the click listener, which acts only
     * while the value is above zero.
     */
    private int countdown;

    //私有的类静态实例
    private static FloatBannerManager instance;

    //私有构造方法
    private FloatBannerManager () {
        this.bannerAdded = false;

        this.countdown = 3;
    }

    //获取实例
    public static FloatBannerManager getInstance() {
        // Created on first use; every later call returns the same instance.
        if(instance == null) {
            instance = new FloatBannerManager();
        }
        return instance;
    }

    public void show(Activity activity, String message, boolean enable_switch) {
        showBanner(activity, message, enable_switch);
    }

    public void hide(Activity activity) {
        removeBanner(activity);
    }

    private void showBanner(final Activity activity, String message, boolean enable_switch) {
        if(null == activity) {
            return;
        }

        addBanner(activity, enable_switch);

        FrameLayout root = ViewUtil.getRoot(activity);
        // With no root or no banner, the root (possibly null) is only remembered, and nothing is
        // shown or timed.
        if(root == null || banner == null) {
            rootLayout = root;
            return;
        }

        // Already on this root: returns without resetting the message or starting another
        // countdown.
        if(banner.getParent() == root) {
            return;
        }

        // A banner left on an earlier root is detached first so it can be added to the new one.
        if(rootLayout != null && banner.getParent() == rootLayout) {
            rootLayout.removeView(banner);
            bannerAdded = false;
        }

        rootLayout = root;

        if(!bannerAdded) {
            root.addView(banner);
            bannerAdded = true;
        }

        banner.reset();
        banner.setMessage(message);
        banner.playShowAnimation();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset here, so every show restarts the timer. Trace: 3, 2, 1, 0 each pass the
                // loop test, so there are four one-second sleeps ending at -1, and the banner
                // hides after about four seconds. The countdown > 0 click test holds only for
                // about the first three seconds.
                countdown = 3;
                while(countdown >= 0 && bannerAdded) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    countdown--;
                }

                // Also runs when the loop ended because the banner was already removed; if the
                // removal has cleared banner by then, hideBannerAnimated returns at its null
                // check.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBannerAnimated(activity);
                    }
                });
            }
        }).start();
    }

    private void hideBannerAnimated(final Activity activity) {
        if (null != banner && null != activity) {
            banner.playHideAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal again goes through removeBanner, which defers the actual
                            // removeView once more.
                            removeBanner(activity);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void removeBanner(final Activity activity) {
        // Does nothing unless the banner is attached. The runnable checks the fields again because
        // another removal may have cleared them before it runs.
        if(null != activity && bannerAdded) {
            if(banner == null || rootLayout == null)
                return;

            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An earlier removal that ran first has cleared the fields already.
                            if(banner == null || rootLayout == null)
                                return;
                            rootLayout.removeView(banner);

                            // Clearing banner means the next show builds a new view with that
                            // call's enable_switch and activity.
                            rootLayout = null;
                            banner = null;
                            bannerAdded = false;
                        }
                    });
                }
            });
        }
    }

    private void addBanner(final Activity activity, boolean enable_switch) {
        // Builds a view only when none exists, so the activity and enable_switch of the first show
        // stay bound to it until a removal clears it.
        if(null == banner && null != activity) {
            banner = new EglsFloateBannerView(activity);
            banner.setup(enable_switch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks after the countdown has reached zero are ignored, so the banner
                    // cannot be used while it is fading out.
                    if(countdown > 0) {
                        removeBanner(activity);
                        // The overlay is disabled before the sign-in screen opens.
                        EglsPlatformHelper.getInstance().setOverlayDisabled(true);

                        Intent intent = new Intent(activity, EglsSignInActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }
}
