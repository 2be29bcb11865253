/*
 * Click listener that dismisses the dialog it was given when an attached view is clicked, doing
 * nothing if it is not showing.
 */
package com.lorranor.demniks.OldLiveTv;

import android.app.Dialog;
import android.view.View;

public final class OldCloseDialogClickListener
        implements View.OnClickListener {

    public final Dialog dialog;

    public OldCloseDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
