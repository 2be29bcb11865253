/*
 * Makes the activity's primary and secondary focus views focusable again, reaching the activity
 * through the PlayerFocusHandler it holds.
 */
package com.lorranor.demniks.LiveTv;

public final class FocusRestoreRunnable implements Runnable {

    public final PlayerFocusHandler holder;

    public FocusRestoreRunnable(PlayerFocusHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.activity.primaryFocusView.setFocusable(true);
        holder.activity.secondaryFocusView.setFocusable(true);
    }
}
