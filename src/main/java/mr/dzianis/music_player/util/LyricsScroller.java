package mr.dzianis.music_player.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.track.Track;

/**
 * Provides automatic scrolling and highlighting of the
 * provided text to indicate playback progress, when
 * lyrics are in "synced" mode.
 */
public class LyricsScroller {

    /**
     * The shared span objects are attached with setSpan, which moves a span already in the text,
     * so only one line is highlighted at a time.
     */
    private static final Object HIGHLIGHT = new ForegroundColorSpan(0xFFFFFFFF);
    /**
     * Set by loadAsync and cleared only by release(); scrolling and highlighting wait for
     * release() to clear this and loading.
     */
    private boolean pending = true;
    private static final Object SHADOW = new ShadowSpan(16, 0, 0, 0xFFFFFFFF);
    /**
     * Instance of the lyrics.
     */
    LyricsParser lyrics;
    /**
     * While set, scrolling and highlighting are off.
     */
    boolean loading = true;
    /**
     * While set, scrolling is off.
     */
    private boolean paused = false;
    private int highlightLine = -1;
    private int lastLine = -1;
    /**
     * Moment starting highlight span.
     */
    private long lineStartMs = -1;
    /**
     * Moment where highlight span should end.
     */
    private long lineEndMs = -1;
    /**
     * Line being highlighted from file lines list.
     */
    private int highlightIndex = -1;
    /**
     * Indicates that timing information is available. There is
     * nothing to do otherwise.
     */
    boolean synced = false;
    /**
     * Text view holding lyrics.
     */
    private TextView lyricsView;
    /**
     * Container for the text view for scrolling.
     */
    private ScrollView scrollView;
    /**
     * Last known playback position in synced view mode.
     */
    private long currentTime = 0;
    /**
     * Span we currently running scroll with.
     */
    private int scrollIndex = -1;
    /**
     * Time points of a span.
     */
    private long scrollStartMs = -1, scrollEndMs = -1;
    /**
     * Vertical positions of span start and end.
     */
    private int scrollTop = -1, scrollBottom = -1;

    /**
     * Estimates the playback position from the part of the text
     * the user currently sees.
     */
    private void updateInterpolatedTime() {

        if (pending || loading || !synced)
            return;

        Layout l = lyricsView.getLayout();
        if (l == null) return;

        int scrolledTo = this.scrollView.getScrollY();
        // Anchor point inside the viewport, e.g. a height of 1000 px and a fraction of 0.3 give
        // 300 px below the top.
        int dy = (int) (scrollView.getHeight() * this.scrollFraction);

        // Figure out what line is being showed under the scroll offset
        int line = l.getLineStart(l.getLineForVertical(scrolledTo + dy));

        int pos = -1, i, len;
        int[] linesDat = lyrics.lineOffsets;

        // Finds the first line whose end offset lies past the character under the anchor.
        for (i = 0, len = linesDat.length; i < len; i++)
            if (line < linesDat[i]) {
                // The last line has no following time, so the previous interval is used for it.
                pos = i + 1 < len ? i : i - 1;
                break;
            }

        if (pos < 0 || pos + 1 >= len)
            return;

        long[] dat = lyrics.times;
        long prev = dat[pos++], next = dat[pos];

        line = i != 0 ? linesDat[i - 1] : 0;

        // Find out Y offset of line start/end. We'll use that to measure
        // position inside that line, if any
        int s_start = l.getLineTop(l.getLineForOffset(line));
        int s_end = l.getLineBottom(l.getLineForOffset(linesDat[i] - 1));

        // Linear interpolation over the line's height, e.g. 10000 to 14000 ms with the anchor 25%
        // down the line gives 11000 ms.
        currentTime = prev + (long) ((next - prev) * ((float) (scrolledTo + dy - s_start) / (s_end - s_start)));
    }

    private void resetHighlight() {
        this.highlightLine = this.lastLine = this.highlightIndex = -1;
        this.lineStartMs = lineEndMs = -1;
        currentTime = 0;
        resetScroll();
    }

    private void resetScroll() {
        scrollIndex = -1;
        scrollStartMs = scrollEndMs = -1;
        scrollTop = scrollBottom = -1;
    }

    public boolean hasLyrics() {
        return lyrics.hasText();
    }

    /**
     * Checks whether scrolling is in paused state.
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Tells whether we synced highlight and scrolling to playback.
     *
     * @return true if "synced mode" is being used.
     */
    public boolean isSynced() {
        return synced;
    }

    public void release() {
        resetHighlight();
        this.loading = false;
        pending = false;
    }

    public String getText() {
        return this.lyrics.getText();
    }

    /**
     * pending stays set until release(), even after the task finishes.
     */
    public void loadAsync(Track track, Runnable callback) {
        pending = true;
        App.getInstance().getBackgroundHandler().post(new LyricsLoadTask(this, track, callback));
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void scrollToTime(long utime) {
        if (pending || loading || !synced)
            return;

        if (this.paused)
            return;

        Layout l = lyricsView.getLayout();
        if (l == null) return;

        // Same span search as in highlightAt(long), see comments there.

        // No need to scroll if we are at current span yet
        int pos = -1;

        // utime is already past times[scrollIndex + 1], so the scan starts at scrollIndex + 2.
        // From reset (-1) it starts at 1, relying on times[0] being 0.
        if (utime >= this.scrollEndMs) {
            int total = this.lyrics.times.length;
            int next = this.scrollIndex + 1;
            boolean found = false;

            while (++next < total) {
                if (utime >= this.lyrics.times[next]) continue;
                pos = next - 1;
                this.scrollStartMs = this.lyrics.times[pos];
                this.scrollEndMs = this.lyrics.times[next];
                found = true;
                break;
            }

            if (!found) {
                pos = total - 1;
                this.scrollStartMs = this.lyrics.times[pos];
                // The last line never ends, so the fraction below stays near 0 and the view holds
                // at that line's top.
                this.scrollEndMs = Long.MAX_VALUE;
            }

        } else if (utime < this.scrollStartMs) {

            pos = this.scrollIndex;

            while (pos-- > 0)
                if (utime >= this.lyrics.times[pos]) {
                    this.scrollStartMs = this.lyrics.times[pos];
                    this.scrollEndMs = this.lyrics.times[pos + 1];
                    break;
                }

            if (0 > pos)
                return;

        } else
            pos = this.scrollIndex;

        if (pos < 0) return;

        // Fetch line span Y offsets
        if (pos != this.scrollIndex) {
            this.scrollIndex = pos;
            int start, end;
            if (pos == 0) start = 0;
            else start = this.lyrics.lineOffsets[pos - 1];

            // Minus one leaves out the line's own newline.
            end = this.lyrics.lineOffsets[pos] - 1;

            this.scrollTop = l.getLineTop((start = l.getLineForOffset(start)));
            this.scrollBottom = l.getLineBottom((end = l.getLineForOffset(end)));

        }

        int dy = (int) (this.scrollView.getHeight() * this.scrollFraction);
        // Elapsed part of the span, e.g. 10000 to 14000 ms at 12000 ms gives 0.5; subtracting dy
        // puts that point at the anchor.
        float offs = (float) (utime - this.scrollStartMs) / (this.scrollEndMs - this.scrollStartMs);

        this.scrollView.scrollTo(0, this.scrollTop + (int) ((this.scrollBottom - this.scrollTop) * offs) - dy);

        this.currentTime = utime;
    }

    private float scrollFraction;

    /**
     * Sets on-off switch to disable scrolling.
     *
     * @param state new state by user command.
     */
    public void setPaused(boolean state) {
        // Only on leaving pause: currentTime is taken from where the user scrolled by hand.
        if (this.paused && !state)
            updateInterpolatedTime();

        this.paused = state;
    }

    public LyricsScroller bind(ScrollView container, TextView tview) {
        this.scrollView = container;
        this.lyricsView = tview;
        return this;
    }

    public LyricsScroller setScrollFraction(float fraction) {
        this.scrollFraction = fraction;
        return this;
    }

    public void highlightAt(long utime) {

        if (pending || loading || !synced)
            return;

        if (lyricsView.getLayout() == null)
            return;

        /*
            We need to update highlight only when needed. There are two obvious cases
            that don't require any modifications: line is already highlighted, and
            time point is over highlight span and we are at last line.

            Otherwise the search is limited to the spans after the last highlighted
            one when moving forward, and to the previous ones when moving back.

            Then, if we are lucky to get valid result, we can calc line offsets and apply highlight.
         */

        int pos = -1;

        /*
            Handler code branch for the place where
            utime >= this.lineEndMs
         */

        if (utime >= this.lineEndMs) {
            int total = this.lyrics.times.length;
            // Same forward scan as in scrollToTime, starting two past the current line.
            int next = this.highlightIndex + 1;
            boolean found = false;

            while (++next < total) {
                if (utime >= this.lyrics.times[next]) continue;
                pos = next - 1;
                this.lineStartMs = this.lyrics.times[pos];
                this.lineEndMs = this.lyrics.times[next];
                found = true;
                break;
            }

            if (!found) {
                pos = total - 1;
                this.lineStartMs = this.lyrics.times[pos];
                this.lineEndMs = Long.MAX_VALUE;
            }

        } else if (utime < this.lineStartMs) {

            pos = this.highlightIndex;

            while (pos-- > 0)
                if (utime >= this.lyrics.times[pos]) {
                    this.lineStartMs = this.lyrics.times[pos];
                    this.lineEndMs = this.lyrics.times[pos + 1];
                    break;
                }

            if (0 > pos)
                return;

        } else
            pos = this.highlightIndex;

        if (pos < 0) return;

        // Fetch line span offsets
        if (pos != this.highlightIndex) {
            this.highlightIndex = pos;
            int start, end;
            if (pos == 0) start = 0;
            else start = this.lyrics.lineOffsets[pos - 1];

            end = this.lyrics.lineOffsets[pos] - 1;

            // The TextView must hold Spannable text, otherwise this cast throws.
            Spannable sb = (Spannable) this.lyricsView.getText();

            // end excludes the trailing newline; setting the shared span here moves it off the
            // previous line.
            sb.setSpan(SHADOW, start, end, 0);
            sb.setSpan(HIGHLIGHT, start, end, 0);
        }
    }

    /**
     * Glow drawn with a shadow layer with no offset; this instance uses radius 16 in white.
     */
    private static class ShadowSpan extends CharacterStyle {

        private int color, radius, dx, dy;

        ShadowSpan(int radius, int dx, int dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setShadowLayer(this.radius, this.dx, this.dy, this.color);
        }
    }
}
