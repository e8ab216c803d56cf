/*
 * When the snackbar goes away, clears the activity's savedEqLevels, the array that
 * EqualizerRestoreListener reads.
 */
package mr.dzianis.music_player;

import com.google.android.material.snackbar.Snackbar;

class SnackbarDismissCallback extends Snackbar.Callback {
    final ActivityMain activity;

    SnackbarDismissCallback(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackBar, int event) {
        // The event is not checked, so every kind of dismissal clears the levels.
        activity.savedEqLevels = null;
    }
}
