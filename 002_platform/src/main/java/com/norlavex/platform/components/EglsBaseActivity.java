/*
 * Base activity for platform screens. Each lifecycle callback and onActivityResult is forwarded to
 * the EglsPlatformHelper singleton, so the helper sees every page event of every subclass.
 * onCreate builds the progress overlay before the helper hears of the page. isShowProgress guards
 * the show and dismiss calls, so each one runs at most once per change of state. The back key is
 * always swallowed and triggers onPressCross(true) only while no progress is showing. The class
 * also offers a bottom sheet dialog that lists area codes and reports the choice through
 * PopSelectorCallback.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norlavex.platform.R;
import com.norlavex.platform.adapter.AreaCodeAdapter;
import com.norlavex.support.components.EglsProgress;

/**
 * 公共Activity
 */
public abstract class EglsBaseActivity extends Activity {
    private EglsProgress mEglsProgress;
    /**
     * Records the requested progress state on the calling thread, before the UI-thread show or
     * dismiss has run; showProgress, hideProgress, setSubmitProgress and the back key all read it.
     */
    private boolean isShowProgress;
    private boolean isEnableProgress;

    protected abstract void initData();
    protected abstract void initViews();
    protected abstract void changeUI(View view);
    protected abstract void onPressCross(boolean finish_activity);
    protected abstract void handleResultFromHelper(int state, int request, int response, String message);

    public EglsBaseActivity() {
        isShowProgress = false;
        isEnableProgress = true;
    }

    /**
     * Activity Lifecycle callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress is created before the helper's onPageCreate, so showProgress calls made
        // from then on pass its null check.
        prepare();
        EglsPlatformHelper.getInstance().onPageCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EglsPlatformHelper.getInstance().onPageStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatformHelper.getInstance().onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EglsPlatformHelper.getInstance().onPagePause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EglsPlatformHelper.getInstance().onPageStop(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress that is still showing before the helper and the superclass see
        // destruction; hideProgress does nothing when none is showing.
        if(null != mEglsProgress) {
            hideProgress();
        }
        // Unlike the other callbacks, the helper is notified here before the superclass call.
        EglsPlatformHelper.getInstance().onPageDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EglsPlatformHelper.getInstance().onPageResult(this, requestCode, resultCode, data);
    }

    /**
     * Key Event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first back event (repeat count 0) is handled, and returning true consumes it
        // even while progress is showing, so back does nothing then; held-key repeats fall through
        // to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0){
            if(!isShowProgress) {
                onPressCross(true);
            }
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    /**
     * Other public functions
     */
    public void setProgressRootBgColor(int color) {
        if(null != mEglsProgress) {
            mEglsProgress.setRootBgColor(color);
        }
    }

    public void showProgress() {
        // The flag is flipped at once, so a second call made before the posted runnable runs is
        // ignored; runOnUiThread lets background threads call this.
        if(null != mEglsProgress && !isShowProgress) {
            isShowProgress = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEglsProgress.show();
                }
            });
        }
    }

    public void hideProgress() {
        // Mirrors showProgress: the flag drops at once and dismiss runs on the UI thread, so
        // repeated calls post only one dismiss.
        if(null != mEglsProgress && isShowProgress) {
            isShowProgress = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEglsProgress.dismiss();
                }
            });
        }
    }

    /**
     * Shows a full-width, bottom-aligned dialog with wrap-content height. Neither the item handler
     * nor the cancel handler closes it, so the callback gets the dialog and must dismiss it; with
     * a null callback, only a system dismissal closes it.
     */
    public void showPopSelectorDialog(final PopSelectorCallback callback) {
        final Dialog dialog = new Dialog(EglsBaseActivity.this, R.style.EglsPopSelectorTheme);
        View parent_v = View.inflate(EglsBaseActivity.this, R.layout.egls_agp_popselector_layout, null);
        dialog.setContentView(parent_v);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.EglsPopSelectorAnim);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        AreaCodeAdapter adapter = new AreaCodeAdapter(EglsBaseActivity.this);
        ListView lv_list = (ListView) dialog.findViewById(R.id.lv_popselector_list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(null != callback) {
                    callback.onItemClicked(dialog, position);
                }
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_popselector_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != callback) {
                    callback.onCancel(dialog);
                }
            }
        });
    }

    public void setSubmitProgress(boolean enable) {
        // Forwarded only while progress is showing; at any other time the call is ignored.
        if(null != mEglsProgress && isShowProgress) {
            mEglsProgress.setSubmit(enable);
        }
    }

    /**
     * Private functions
     */
    private void prepare() {
        // Each onCreate builds a new EglsProgress for this activity and resets the shown flag.
        mEglsProgress = new EglsProgress(this);
        isShowProgress = false;
    }

    public interface PopSelectorCallback {
        void onItemClicked(Dialog dialog, int position);
        void onCancel(Dialog dialog);
    }
}
