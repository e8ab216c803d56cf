/*
 * Passes each Handler tick to onFadeTick, which can then post this same instance again.
 */
package mr.dzianis.music_player.ui.playback;

class TickRunnable implements Runnable {
    final MediaPlayerPlayback playback;

    TickRunnable(MediaPlayerPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        this.playback.onFadeTick();
    }
}
