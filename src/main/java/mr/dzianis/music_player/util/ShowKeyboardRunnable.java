/*
 * Runnable that calls UiHelper.setSoftInputAdjust(activity, true), focuses the view when one is
 * given, and then asks the activity's input method service to show the soft keyboard implicitly
 * for that view.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the view first, then asks for the soft keyboard (SHOW_IMPLICIT).
 */
final class ShowKeyboardRunnable implements Runnable {
    final Activity activity;
    final View view;

    ShowKeyboardRunnable(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }


    @Override
    public void run() {
        UiHelper.setSoftInputAdjust(activity, true);
        View view = this.view;
        // Focus comes first because the input method shows the keyboard for the focused view.
        if (view != null) view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
