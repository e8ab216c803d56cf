package mr.dzianis.music_player.util;

/**
 * Carries a toast's text, length and gravity to UiHelper.applyText on the main thread.
 */
final class ShowToastTask implements Runnable {
    final CharSequence text;
    final int length;
    final int gravity;

    ShowToastTask(CharSequence text, int length, int gravity) {
        this.text = text;
        this.length = length;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        UiHelper.applyText(text, length, gravity);
    }
}
