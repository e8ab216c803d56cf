/*
 * Requires two back presses within 555 ms to exit. handleBackPress returns true to consume a lone
 * press and show the exit toast, and false for a quick second press, which closes the toast.
 */
package mr.dzianis.music_player.util;

import android.widget.Toast;

import mr.dzianis.music_player.R;

public class DoubleTapExit {

    private long lastBackPress = 0;
    private long doubleTapWindow = 555L;
    private Toast exitToast = null;

    private Toast getExitToast() {
        if (exitToast == null) {
            exitToast = UiHelper.makeBottomToastRes(R.string.toast_exit_double_tap, Toast.LENGTH_SHORT);
        }
        return exitToast;
    }

    public boolean handleBackPress() {
        long now = System.currentTimeMillis();

        // Only a consumed press moves lastBackPress. Example: presses at 0 and 400 ms give true,
        // then false.
        if (now - lastBackPress > doubleTapWindow) {
            lastBackPress = now;
            getExitToast().show();
            return true; // handled
        }

        if (exitToast != null) exitToast.cancel();
        return false; // not handled
    }
}
