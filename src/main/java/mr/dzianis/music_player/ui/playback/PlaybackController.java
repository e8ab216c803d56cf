/*
 * Common playback API whose implementations report preparation, completion and errors through
 * three protected listener fields. bindListeners takes one object and casts it to all three
 * interfaces. The object must implement every one of them, or a ClassCastException is thrown.
 * Listeners must be bound before playback starts, because implementations call them directly.
 */
package mr.dzianis.music_player.ui.playback;

public abstract class PlaybackController {
    protected OnPreparedListener preparedListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;

    public interface OnErrorListener {
        /**
         * Returning true marks the error as handled; otherwise MediaPlayerPlayback goes on to
         * report a completion.
         */
        boolean onError(PlaybackController playback, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PlaybackController playback);
    }

    public interface OnPreparedListener {
        void onPrepared(PlaybackController playback);
    }

    public void bindListeners(Object listener) {
        this.preparedListener = (OnPreparedListener) listener;
        this.completionListener = (OnCompletionListener) listener;
        this.errorListener = (OnErrorListener) listener;
    }

    public abstract int getAudioSessionId();

    public abstract void setVolume(float volume);

    public abstract void setAudioSessionId(int sessionId);

    public abstract void setDataSource(String path);

    public abstract int getDuration();

    public abstract void fadeIn(float newVolume);

    public abstract void seekTo(int position);

    public abstract boolean isActive();

    public abstract void pause();

    public abstract void play();

    public abstract int getPosition();

    public abstract void release();

    public abstract void reset();
}
