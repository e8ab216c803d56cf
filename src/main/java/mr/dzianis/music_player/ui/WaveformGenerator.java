/*
 * Builds per-track loudness waveforms and caches them as encoded strings in MusicDatabase.
 * getWaveform decodes a cached string with decodeLevels, or else constructs a generator, whose
 * constructor pushes a job onto the shared static queue and starts a worker thread when the queue
 * holds only that job. processFile decodes the file, clears loud runs, computes percentile levels,
 * encodes them with buildEncodedData, then stores the string and broadcasts success or failure
 * under ACTION. The static startOffset, where a quiet tail begins or 0, is written by downsample
 * while encoding and by decodeLevels while decoding, both under the class lock.
 */
package mr.dzianis.music_player.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

import audio.soundfile.decoder.AudioDecoder;
import audio.soundfile.decoder.AudioSamples;
import audio.soundfile.decoder.FallbackAudioDecoder;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.PackageNames;

public class WaveformGenerator {

    /**
     * Queue entry for one track, holding its folderId as songId and its fileSize as timestamp; two
     * jobs are equal whenever their paths match, whatever the other fields hold.
     */
    public static final class WaveformJob {
        long songId;
        String path;
        long timestamp;

        WaveformJob(Track track) {
            this.songId = track.folderId;
            this.path = track.getPath();
            this.timestamp = track.fileSize;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof WaveformJob) {
                return this.path.equals(((WaveformJob) obj).path);
            }
            return false;
        }
    }

    static final RecentStack<WaveformJob> queue = new RecentStack<>();
    public static final String ACTION = PackageNames.withAppPackage("a.wm.rs");
    /**
     * Milliseconds, -1 until downsample or decodeLevels first writes it; being static, it holds
     * whichever track was encoded or decoded last.
     */
    public static long startOffset = -1;
    private float[] levels;
    private Context appContext;
    private AudioSamples audio;
    /**
     * Track length in milliseconds, as the one-second and 200 ms steps below use it; it starts at
     * 0.
     */
    long duration = 0;
    private Runnable worker = new QueueDrainTask(this);
    private int[] minLevels = null;
    private int[] maxLevels = null;
    private final int maxSamples = 3840 * 2;

    public WaveformGenerator(Context context, Track track) {
        this.appContext = context.getApplicationContext();
        this.audio = null;
        enqueue(new WaveformJob(track));
    }

    /**
     * Maps samples to levels from 0 to 1: if the largest positive sample exceeds 65535 all samples
     * are scaled to fit a 16-bit char and percentiles recomputed, then each is clamped between the
     * index-19 levels, normalised and squared. Example: low 100, high 1100, sample 600 gives 0.5,
     * squared 0.25.
     */
    private void computeLevels() {
        int n = this.audio.getSampleCount();
        int[] samples = this.audio.getSamples();
        computePercentiles();
        if (this.maxLevels[0] > 65535) {
            float mult = 65535.0f / this.maxLevels[0];
            for (int i = 0; i < n; i++) {
                samples[i] = (int) (samples[i] * mult);
            }
            computePercentiles();
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        this.levels = new float[n];
        // Index 19 clips 3.8% of positive samples at each end; decodeLevels uses the same index so
        // cached and fresh levels match.
        // A constant level gives a range of 0; at least 1 keeps its levels at 0, not NaN.
        float range = (float) Math.max(1, this.maxLevels[19] - this.minLevels[19]);
        for (int i = 0; i < n; i++) {
            float level = Math.min(Math.max(samples[i] - this.minLevels[19], 0), range) / range;
            this.levels[i] = level * level;
        }
    }

    // Takes the levels at 0.2% steps from the bottom and the top of the sorted positive samples
    private void computePercentiles() {
        int[] samples = this.audio.getSamples();
        int len = samples.length;
        int n = this.audio.getSampleCount();
        System.currentTimeMillis();
        int[] buf = new int[n];
        int offset = 0;
        int count = 0;
        // Only positive samples are ranked, so zeros such as those suppressSpikes writes are left
        // out.
        for (int i = 0; i < n; i++) {
            if (samples[i] > 0) {
                buf[count] = samples[i];
                count++;
            }
        }
        System.currentTimeMillis();
        int[] sorted = new int[count];
        System.arraycopy(buf, 0, sorted, 0, count);
        Arrays.sort(sorted);
        System.currentTimeMillis();
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        this.minLevels = new int[26];
        this.maxLevels = new int[26];
        // Example: 10000 positive samples and offset 19 give ptr 380, so minLevels[19] is
        // sorted[380] and maxLevels[19] is sorted[9619]; ptr stays under 5% of count.
        if (count > 0) {
            while (offset < 26) {
                int ptr = (int) (count * (offset * 0.002f));
                this.minLevels[offset] = sorted[ptr];
                this.maxLevels[offset] = sorted[(count - 1) - ptr];
                offset++;
            }
            return;
        }
        Arrays.fill(this.minLevels, 0);
        Arrays.fill(this.maxLevels, 0);
    }

    /**
     * Works only on tracks of at least eleven seconds: minN is samples per second, j is five
     * seconds in, k a third of the way. Example: 200000 ms and 20000 samples give minN 100, j 500,
     * k 6666.
     */
    private void suppressSpikes() {
        int n = this.audio.getSampleCount();
        int[] samples = this.audio.getSamples();
        int minN = (int) (n / (this.duration / 1000.0f));
        if (n < minN * 11) {
            return;
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        int j = minN * 5;
        int k = n / 3;
        int i = j;
        // A sample of exactly 210 at j starts a forward scan past samples of 210 or more; any
        // other value keeps i at j, and reaching k leaves everything unchanged.
        if (samples[i] == 210) {
            do {
                i++;
                if (i >= k) {
                    break;
                }
            } while (samples[i] >= 210);
        }
        if (i >= k) {
            return;
        }
        // Zero the loud samples before the found position
        while (i > 0) {
            i--;
            if (samples[i] >= 210) {
                samples[i] = 0;
            }
        }
        // Mirrors the head pass from five seconds before the end, bounded by the last third; the
        // head stays zeroed even if this pass returns early.
        int m = n - j;
        int e = n - k;
        if (samples[m] == 210) {
            do {
                m--;
                if (m <= e) {
                    break;
                }
            } while (samples[m] >= 210);
        }
        if (m <= e) {
            return;
        }
        // Zero the loud samples after the found position
        while (m < n - 1) {
            m++;
            if (samples[m] >= 210) {
                samples[m] = 0;
            }
        }
    }

    // Format: marker char 1, start offset in 100 ms units, 26 low levels, 26 high levels, then the samples
    private String buildEncodedData() {
        int n2;
        int[] samples;
        int n = this.audio.getSampleCount();
        int[] samplesSource = this.audio.getSamples();
        // Beyond maxSamples, each of the 7680 outputs is the rounded mean of a contiguous run of
        // about n/7680 inputs; 15360 samples give runs of 2.
        if (n < this.maxSamples) {
            n2 = n;
            samples = samplesSource;
        } else {
            samples = new int[this.maxSamples];
            n2 = samples.length;
            float samplesPerX = (float) n / n2;
            int k = 0;
            int prev = 0;
            while (k < n2) {
                int ptr = Math.round((k + 1) * samplesPerX);
                int sum = 0;
                for (int j = prev; j < ptr; j++) {
                    sum += samplesSource[j];
                }
                samples[k] = Math.round((float) sum / (ptr - prev));
                k++;
                prev = ptr;
            }
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        // Runs only to set startOffset, which is read under the same lock that decodeLevels takes
        // to set it, so the header gets this track's offset.
        long offset;
        synchronized (WaveformGenerator.class) {
            downsample(this.audio.getSamples(), this.audio.getSampleCount());
            offset = startOffset;
        }
        // The header is 54 chars; the offset is stored in 100 ms units, so 183456 ms is written as
        // 1834 and read back as 183400.
        StringBuilder sb = new StringBuilder(n2 + 62);
        sb.append((char) 1);
        sb.append((char) ((int) (offset / 100)));
        for (int i = 0; i < 26; i++) {
            sb.append((char) this.minLevels[i]);
        }
        for (int i2 = 0; i2 < 26; i2++) {
            sb.append((char) this.maxLevels[i2]);
        }
        for (int i3 = 0; i3 < n2; i3++) {
            sb.append((char) samples[i3]);
        }
        return sb.toString();
    }

    /**
     * Accepts only non-empty strings starting with the marker 1 that buildEncodedData writes.
     */
    public static boolean isEncoded(String string) {
        return string != null && string.length() > 0 && 1 == string.charAt(0);
    }

    /**
     * Decoder failures are swallowed and leave audio null, so the next check handles them.
     */
    void processFile(long songId, String path) {
        File sourceFile = new File(path);
        String fileSrc = sourceFile.getAbsolutePath();
        boolean sendError = true;
        try {
            this.audio = AudioDecoder.decode(fileSrc, null);
        } catch (Throwable th) {
        }
        // Also the precise flag of the main decoder's result, which is thus precise only where the
        // fallback exists; fallback results are stored as not precise.
        boolean tryLowAccuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (this.audio != null) {
            int length = this.audio.getSampleCount();
            // Rejects audio with no samples or more than 77 ms per sample, e.g. 180000 ms over
            // 2000 samples gives 90.
            if (length < 1 || this.duration / length > 77) {
                this.audio = null;
            }
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        if (this.audio != null) {
            suppressSpikes();
            computeLevels();
            String sdata = buildEncodedData();
            if (sdata != null) {
                storeAndNotify(songId, sdata, tryLowAccuracy);
                sendError = false;
            }
        }
        // Runs only when the main result was missing or rejected, and skips suppressSpikes.
        if (this.audio == null && tryLowAccuracy) {
            try {
                this.audio = FallbackAudioDecoder.decode(fileSrc, null);
            } catch (Throwable th2) {
            }
            if (this.audio != null) {
                computeLevels();
                String sdata = buildEncodedData();
                if (sdata != null) {
                    storeAndNotify(songId, sdata, false);
                    sendError = false;
                }
            }
        }
        // Cleared only once a string is stored, so each call broadcasts either one success or one
        // failure.
        if (sendError) {
            notifyFailed(songId);
        }
    }

    /**
     * The stored flag is 1 for a not precise result, 0 for a precise one; the broadcast carries
     * action code 0, the string and the flag.
     */
    private void storeAndNotify(long songId, String cache, boolean precise) {
        MusicDatabase.getInstance(this.appContext).putStoredString(songId, cache, !precise ? 1 : 0);
        App.broadcast(createIntent(0, songId).putExtra("song_data", cache).putExtra("song_pr", precise));
    }

    private void notifyFailed(long songId) {
        App.broadcast(createIntent(1, songId));
    }

    private Intent createIntent(int action, long songId) {
        return new Intent(ACTION).putExtra("sa", action).putExtra("song_id", songId);
    }

    /**
     * Returns null under 62 chars, the 54-char header plus at least 8 samples; otherwise sets
     * startOffset from char 1 and maps each sample char like computeLevels does. The class lock
     * keeps this write apart from the encoder's.
     */
    public static synchronized float[] decodeLevels(String string) {
        System.currentTimeMillis();
        int len = string.length();
        if (len < 62) {
            return null;
        }
        string.charAt(0);
        startOffset = ((long) ((int) string.charAt(1))) * 100;
        int[] minLevels = new int[26];
        int[] maxLevels = new int[26];
        int offset = 2;
        int i = 0;
        while (i < 26) {
            minLevels[i] = string.charAt(offset);
            i++;
            offset++;
        }
        i = 0;
        while (i < 26) {
            maxLevels[i] = string.charAt(offset);
            i++;
            offset++;
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        float[] levels = new float[(len - offset)];
        // A constant level gives a range of 0; at least 1 keeps its levels at 0, not NaN.
        float range = (float) Math.max(1, maxLevels[19] - minLevels[19]);
        i = 0;
        int offset2 = offset;
        while (offset2 < len) {
            float level = Math.min(Math.max(string.charAt(offset2) - minLevels[19], 0), range) / range;
            levels[i] = level * level;
            offset2++;
            i++;
        }
        return levels;
    }

    /**
     * Returns cached levels at once; otherwise returns null after the new generator enqueues the
     * track, so the caller must ask again or listen for ACTION. Tracks with folderId 0 or less are
     * skipped.
     */
    public static float[] getWaveform(Context context, Track track) {
        if (track.folderId <= 0) {
            return null;
        }
        String wfdata = MusicDatabase.getInstance(context).getStoredString(track.folderId);
        if (isEncoded(wfdata)) {
            return decodeLevels(wfdata);
        }
        new WaveformGenerator(context, track);
        return null;
    }

    /**
     * A worker thread starts only when this job is the queue's sole entry after the push.
     */
    private void enqueue(WaveformJob job) {
        queue.moveToTop(job);
        if (queue.size() == 1) {
            new Thread(this.worker).start();
        }
    }

    // Measures the quiet tail in 200 ms steps and sets the start offset when it is long enough
    private boolean downsample(int[] dat, int n) {
        long offsetAmount = 0;
        startOffset = 0;
        if (n < 1) {
            return false;
        }
        // duration over n is milliseconds per sample; under 1 ms, or buckets under one sample,
        // leaves startOffset 0. Example: 180000 ms over 18000 samples is 10 ms, giving 20-sample
        // buckets and 900 of them.
        float samplesPerMs = (float) this.duration / n;
        if (samplesPerMs < 1.0f) {
            return false;
        }
        int samplesPerPx = (int) (200f / samplesPerMs);
        if (samplesPerPx < 1) {
            return false;
        }
        for (int r = 2; r-- > 0; ) {
            int selected = (Integer) RecentStack.select(1);
            RecentStack.setCurrentIndex(selected == 1 ? RecentStack.getCurrentIndex() > 0 ? 2 : 0 : selected == 2 && RecentStack.getCurrentIndex() < 0 ? 3 : 0);
        }
        // Rounded up, so a last partial bucket is kept and no bucket is empty.
        int numPx = (n + samplesPerPx - 1) / samplesPerPx;
        float[] downdat = new float[numPx];
        for (int i = 0; i < numPx; i++) {
            float sum = 0.0f;
            int a = i * samplesPerPx;
            int b = Math.min(a + samplesPerPx, n);
            int count = 0;
            for (int j = a; j < b; j++) {
                sum += dat[j];
                count++;
            }
            downdat[i] = sum / count;
        }
        // Counts 200 ms per trailing bucket whose mean is at most the 1% low level; one quiet
        // bucket is ignored, and three give 180000 - 600 = 179400.
        float threshold = (float) this.minLevels[5];
        for (int i2 = downdat.length; i2-- > 0 && downdat[i2] <= threshold; ) {
            offsetAmount += 200;
        }
        if (offsetAmount > 333) {
            startOffset = this.duration - offsetAmount;
        }
        return true;
    }
}
