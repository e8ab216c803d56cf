// Stand-in for the waveform library's decoded-audio result: no registry serves it. Written from
// its caller (ui/WaveformGenerator): one non-negative amplitude per 20 ms frame (the peak of the
// channels mixed to mono, in 16-bit range), read through getSampleCount and getSamples; the caller
// edits the returned array in place, so the same array is returned each time.
package audio.soundfile.decoder;

import java.util.Arrays;

public final class AudioSamples {
    private int[] samples = new int[4096];
    private int count;
    private final int channels;
    private final int frameLength;
    private int channel, mix, inFrame, peak;

    AudioSamples(int sampleRate, int channels) {
        this.channels = Math.max(1, channels);
        this.frameLength = Math.max(1, sampleRate / 50);
    }

    /** Takes the next interleaved sample of one channel, scaled to 16-bit range. */
    void add(int value) {
        mix += value;
        if (++channel < channels) return;
        peak = Math.max(peak, Math.abs(mix / channels));
        channel = mix = 0;
        if (++inFrame == frameLength) flush();
    }

    /** Stores a partly filled last frame. */
    AudioSamples finish() {
        if (inFrame > 0) flush();
        return this;
    }

    private void flush() {
        if (count == samples.length) samples = Arrays.copyOf(samples, count * 2);
        samples[count++] = peak;
        inFrame = peak = 0;
    }

    public int getSampleCount() {
        return count;
    }

    public int[] getSamples() {
        if (samples.length != count) samples = Arrays.copyOf(samples, count);
        return samples;
    }
}
