/*
 * Builds a LyricsParser for the track on the thread that runs it, which reads the tag or the .lrc
 * file. It then stores the parser and its synced flag in the owner's fields and posts the callback
 * to the UI thread.
 */
package mr.dzianis.music_player.util;

import mr.dzianis.music_player.track.Track;

class LyricsLoadTask implements Runnable {

    final LyricsScroller owner;

    final Track track;

    final Runnable callback;

    LyricsLoadTask(LyricsScroller owner, Track track, Runnable callback) {
        this.owner = owner;
        this.track = track;
        this.callback = callback;
    }

    @Override
    public void run() {
        LyricsParser instance = new LyricsParser(track);

        owner.loading = true;
        owner.lyrics = instance;

        owner.synced = instance.hasText() && instance.isLrcParsed();

        UiHelper.runOnUiThread(callback);
    }
}
