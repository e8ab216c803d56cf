package mr.dzianis.music_player.util;

import androidx.collection.LongSparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.track.Track;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Lyrics provider for a track. Holds text and
 * timing information in case of synced presentation.
 */
public class LyricsParser {

    /**
     * Loads synchronously with file I/O; LyricsLoadTask runs this on the background handler.
     */
    public LyricsParser(Track track) {
        load(track);
    }

    public static String normalizeNewlines(String s) {
        // Turns CRLF and lone CR into LF; null passes through.
        return s == null ? null : s.replaceAll("\\r\\n?", "\n");
    }

    private String text;

    public LongSparseArray<String> timeline;

    /**
     * Sorted start times in ms, one per displayed line, parallel to lineOffsets; set only by
     * parseFile.
     */
    public long[] times;

    /**
     * lineOffsets[i] is the text offset just past the newline ending line i. For lines "" and "Hi"
     * this is [1, 4], so line 1 spans offsets 1 to 3.
     */
    public int[] lineOffsets;

    /**
     * Set only by parseFile, so lyrics from the tag count as unsynced.
     */
    private boolean lrcParsed = false;

    /**
     * Resets internal state.
     */
    private void clear() {
        lrcParsed = false;
        text = null;
    }

    public boolean hasText() {
        return this.text != null && text.length() > 0;
    }

    public boolean isLrcParsed() {
        return lrcParsed;
    }

    /**
     * Loads lyrics from the audio file tag or from a .lrc
     * file located next to the multimedia item.
     *
     * @param track Track to load lyrics info from.
     */
    public void load(Track track) {
        String file = track.getPath();
        String text = null;

        // Cleared first so a failed load leaves no text from the previous track.
        clear();

        try {
            final AudioFile af = AudioFileIO.read(new File(file));
            Tag t = af.getTag();

            // Tag lyrics take priority; the .lrc file is read only when the tag has none.
            if (t.hasField(FieldKey.LYRICS))
                text = normalizeNewlines(t.getFirst(FieldKey.LYRICS));

        } catch (Throwable ignored) {
        }

        if (text == null || text.isEmpty()) {
            int index = file.lastIndexOf('.');

            // The .lrc path is the track path with its extension replaced, e.g. /m/a.mp3 becomes
            // /m/a.lrc.
            if (index > 0) {
                file = file.substring(0, index) + ".lrc";
                File lrc = new File(file);

                if (lrc.exists())
                    text = parseFile(lrc);
            }

        }

        // Empty text is stored as null, so hasText() is the only check callers need.
        this.text = text == null || text.isEmpty() ? null : text;
    }

    public String getText() {
        return text;
    }

    /**
     * Set by an [offset:] tag; it applies only to time tags read after that line.
     */
    private long offsetMs = 0;

    private String parseFile(File lrc) {
        timeline = new LongSparseArray<>();
        StringBuilder sb = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(lrc))) {
            int pos;
            String line;
            List<Long> offs = new ArrayList<>();

            while ((line = reader.readLine()) != null) {
                int len = 0;

                // Only lines beginning with '[' in the first column are read; other lines are
                // dropped.
                pos = line.length() > len && line.charAt(len) == '[' ? len : -1;

                if (pos > -1) {
                    len = line.indexOf(']', pos + 1);

                    if (len > -1 && !isMetaTag(line, pos, len)) {
                        List<String> timeTags = new ArrayList<>();

                        // Collect all leading time tags of the line
                        while (true) {
                            // Collects stacked tags such as "[00:12.00][01:30.00]text", so the
                            // same text is filed under both times.
                            timeTags.add(line.substring(pos + 1, len));
                            pos = len + 1;

                            if (line.length() > pos && line.charAt(pos) == '[') {
                                len = line.indexOf(']', pos + 1);
                                // An unclosed '[' after the tags leaves len at -1, and the whole
                                // line is skipped below.
                                if (len >= 0)
                                    continue;
                            }
                            break;
                        }

                        if (len > -1) {
                            long[] stamps;
                            // A line whose time tag does not read as a time, such as "[00:1x.00]",
                            // is skipped; the other lines stay.
                            try {
                                stamps = toTimestamps(timeTags, offsetMs);
                            } catch (RuntimeException e) {
                                continue;
                            }

                            line = line.substring(len + 1).trim();

                            for (long l : stamps) {
                                // Negative values come from tags without ':' and are left out. Lines
                                // with the same time are kept together under it, in file order.
                                if (l >= 0) {
                                    String prev = timeline.get(l);
                                    if (prev == null) offs.add(l);
                                    timeline.put(l, prev == null ? line : prev + '\n' + line);
                                }
                            }
                        }
                    }
                }
            }

            if (offs.size() > 0) {
                Collections.sort(offs);

                // A 0 ms entry with empty text is added, so times[0] is always 0 and any position
                // before the first lyric maps to an entry.
                if (offs.size() > 0 && offs.get(0) != 0) {
                    offs.add(0, 0L);
                    timeline.put(0L, "");
                }

                times = new long[offs.size()];
                lineOffsets = new int[offs.size()];

                int i = 0;
                while (i < times.length) {
                    times[i] = offs.get(i);

                    // The text is rebuilt in time order, so displayed line i always matches
                    // times[i], whatever the file order.
                    sb.append(timeline.get(times[i]));
                    sb.append('\n');

                    lineOffsets[i] = sb.length();
                    i++;
                }
            }

            // This is set even when no timed line was found; the text is then empty, so synced
            // mode stays off.
            lrcParsed = true;

        } catch (Throwable ignored) {
        }

        return sb.toString();
    }

    private boolean isMetaTag(String line, int pos, int len) {
        pos++;

        // A tag starting above '9' (a letter, or ']' for "[]") is metadata, e.g. [ar:...] or
        // [offset:+250]. Digits start a time tag.
        if (line.charAt(pos) > '9') {
            // More than 7 characters are needed so at least one follows "offset:".
            if (len - pos > 7) {
                String s = line.substring(pos, pos + 7);
                if (0 == s.compareToIgnoreCase("offset:")) {
                    s = line.substring(pos + 7, len);
                    // An offset that is not a number is ignored, keeping the one before.
                    try {
                        this.offsetMs = Integer.parseInt(s, 10);
                    } catch (NumberFormatException ignored) {
                    }

                }
            }

            return true;
        }

        return false;
    }

    private static long[] toTimestamps(List<String> timeTags, long offsetMs) {
        long[] stamps = new long[timeTags.size()];
        // Slots stay -1 for skipped strings, and the caller drops them.
        Arrays.fill(stamps, -1);
        int dst = 0;

        for (String s : timeTags) {
            int pos = s.indexOf(':');

            if (pos < 0)
                continue;

            int dotPos = s.indexOf('.');
            int mins = Integer.parseInt(s.substring(0, pos), 10);
            int secs, millis;

            if (dotPos > -1) {
                secs = Integer.parseInt(s.substring(pos + 1, dotPos), 10);
                // The fraction is padded to three digits and read as thousandths: ".5" gives 500 ms,
                // ".34" 340 ms and ".123" 123 ms.
                millis = Integer.parseInt((s.substring(dotPos + 1) + "00").substring(0, 3), 10);

            } else {
                secs = Integer.parseInt(s.substring(pos + 1), 10);
                millis = 0;
            }

            // Example: "01:02.50" with offset 0 gives (60 + 2) * 1000 + 500 = 62500 ms. A positive
            // offset makes the lines come sooner, so it is subtracted.
            stamps[dst++] = (mins * 60L + secs) * 1000 - offsetMs + millis;
        }

        return stamps;
    }
}
