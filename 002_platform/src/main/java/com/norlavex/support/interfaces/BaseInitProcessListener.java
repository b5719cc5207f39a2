package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * The platform's next step after EglsSupport.onCreate: action 0 goes on with the start-up, 2 exits
 * the game.
 */
public interface BaseInitProcessListener {
    void onInitProcess(Activity activity, int action);
}
