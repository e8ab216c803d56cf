/*
 * Makes the dialog's inner button layout visible when run, and does nothing if that layout is
 * null.
 */
package mr.dzianis.music_player.ui;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final DDialog dialog;

    ShowViewRunnable(DDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (this.dialog.innerButtonsLayout != null) {
            this.dialog.innerButtonsLayout.setVisibility(View.VISIBLE);
        }
    }
}
