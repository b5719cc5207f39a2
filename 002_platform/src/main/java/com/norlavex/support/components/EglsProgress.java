package com.norlavex.support.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.support.R;
import com.norlavex.support.utils.ViewUtil;

/**
 * The busy cover of an SDK screen: a spinner over the whole content that takes every touch, with
 * an optional "submitting" line. Call it on the UI thread.
 */
public class EglsProgress {
    private Activity mActivity;
    private View mRoot;

    public EglsProgress(Activity activity) {
        mActivity = activity;
        mRoot = View.inflate(activity, R.layout.egls_support_progress_layout, null);
    }

    public void show() {
        FrameLayout root = ViewUtil.getRoot(mActivity);
        if (root == null || mRoot.getParent() == root) {
            return;
        }
        dismiss();
        root.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
    }

    public void setRootBgColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    /** Shows or hides the "submitting" line under the spinner. */
    public void setSubmit(boolean enable) {
        mRoot.findViewById(R.id.tv_egls_support_progress_submit).setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
