package mr.dzianis.music_player.util;

/**
 * Carries a text range to UiHelper.applyText, keeping the text referenced until the task runs.
 */
final class CharSequenceTask implements Runnable {
    final CharSequence text;
    final int start;
    final int end;

    CharSequenceTask(CharSequence text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        UiHelper.applyText(text, start, end);
    }
}
