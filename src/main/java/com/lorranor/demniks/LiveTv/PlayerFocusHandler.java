package com.lorranor.demniks.LiveTv;

import android.os.Handler;
import android.os.Looper;

/**
 * When run, takes focus off both focus views of the activity while the channel grid refills, and
 * posts a FocusRestoreRunnable that gives it back shortly after.
 */
public final class PlayerFocusHandler implements Runnable {

    public final TvBoxExoNormalTvPlayerActivity activity;

    public PlayerFocusHandler(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.primaryFocusView.setFocusable(false);
        activity.secondaryFocusView.setFocusable(false);
        new Handler(Looper.getMainLooper()).postDelayed(new FocusRestoreRunnable(this), 300);
    }
}
