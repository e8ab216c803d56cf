/*
 * Handles seeking with the progress slider. While tracking, the periodic progress updater is
 * stopped and the time labels follow the thumb. On release, playback seeks only if the thumb
 * actually moved.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.ui.SliderListener;

class SeekBarListener implements SliderListener {

    /**
     * Reset when tracking starts and set by any progress change, so a touch that never moves the
     * thumb does not seek.
     */
    private boolean dragged;
    final ActivityMain activity;

    SeekBarListener(ActivityMain mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onStartTracking(View slider) {
        dragged = false;
        activity.progressHandler.removeCallbacks(activity.progressUpdater);
    }

    @Override
    public void onProgressChanged(View slider, float progress) {
        dragged = true;
        ServiceMusic mService = activity.musicService;
        if (mService != null) {
            int duration = mService.getDuration();
            // The shown time is the duration scaled by progress. For example, 200000 ms at 0.25
            // shows 50000 ms.
            ActivityMain.showTime(activity, (int) (duration * progress), duration, false);
        }
        if (activity.progressView != null) {
            activity.progressView.setProgress(progress);
        }
        ActivityMain.showSeekTime(activity, progress);
    }

    @Override
    public void onStopTracking(View slider, float progress) {
        if (dragged) {
            ServiceMusic mService = activity.musicService;
            if (mService != null) {
                // Seeks to the same scaled position: 0.5 of a 180000 ms track seeks to 90000 ms.
                mService.seekTo((int) (mService.getDuration() * progress));
            }
            if (activity.progressView != null) {
                activity.progressView.setProgress(progress);
            }
        }
        if (activity.needsUpdate()) {
            activity.updateControls();
        }

    }
}
