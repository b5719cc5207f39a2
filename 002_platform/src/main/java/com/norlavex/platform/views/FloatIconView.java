package com.norlavex.platform.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The floating icon: a round button on the activity's root layout. A tap calls the listener; a drag
 * moves it (while moving is enabled) and on release it docks to the nearer side edge.
 */
public class FloatIconView extends FrameLayout {

    private static final int ICON_SIZE_DP = 48;

    private final Activity activity;
    private final ImageView icon;
    private OnIconClickListener iconClickListener;
    private boolean enableMove = true;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatIconView(Activity activity) {
        super(activity);
        this.activity = activity;
        icon = new ImageView(activity);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        icon.setImageDrawable(circle);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    /** Sizes the icon and puts it at the left edge, a third down the screen. */
    public void prepare() {
        int size = getDisplayWidth();
        setLayoutParams(new LayoutParams(size, size));
        setX(0);
        setY(activity.getResources().getDisplayMetrics().heightPixels / 3f);
    }

    public void release() {
        iconClickListener = null;
        setOnTouchListener(null);
    }

    /** The icon takes the guide look from the menu side (setBackground); closing the guide drops it. */
    public void setOpenFloateMenuGuide(boolean open) {
        if (!open) {
            hideGuide();
        }
    }

    /** Drops the guide look because the menu went away with the icon. */
    public void cancelGuide() {
        hideGuide();
    }

    /** Back to the plain icon after the menu was closed. */
    public void hideGuide() {
        setBackground((android.graphics.drawable.Drawable) null);
    }

    public void setEnableMove(boolean enable) {
        enableMove = enable;
    }

    public boolean isOnLeft() {
        return getX() + getDisplayWidth() / 2f < parentWidth() / 2f;
    }

    public boolean isOnRight() {
        return !isOnLeft();
    }

    public int getDisplayWidth() {
        return Math.round(ICON_SIZE_DP * activity.getResources().getDisplayMetrics().density);
    }

    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (enableMove && (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    dragging = true;
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setX(isOnLeft() ? 0 : parentWidth() - getDisplayWidth());
                } else if (iconClickListener != null) {
                    iconClickListener.onIconClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (iconClickListener != null) {
            iconClickListener.onIconClick();
        }
        return true;
    }

    private int parentWidth() {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : activity.getResources().getDisplayMetrics().widthPixels;
    }

    public interface OnIconClickListener {
        void onIconClick();
    }
}
