/*
 * Keeps the controls visible while a text view is pressed. On release it schedules their hiding
 * 1999 ms later.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.ui.DTextView;

class TextViewTouchListener implements DTextView.Listener {
    final ActivityMain activity;

    TextViewTouchListener(ActivityMain mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onPressed(boolean active) {

        if (active) {
            // Cancels a pending hide so the controls do not vanish during the press.
            activity.controlsPanel.removeCallbacks(activity.hideControlsRunnable);
            ActivityMain.showControls(activity, true);

        } else {
            activity.controlsPanel.postDelayed(activity.hideControlsRunnable, 1999);
        }

    }
}
