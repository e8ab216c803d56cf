// Stand-in for the waveform library's fallback decoder: no registry serves it. Written from its
// caller (ui/WaveformGenerator), which tries it only on API 16+ after the main decoder failed or
// was rejected: it decodes any format the platform can (MediaExtractor + MediaCodec, 16-bit PCM
// output) into the same per-frame amplitudes as AudioDecoder.
package audio.soundfile.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FallbackAudioDecoder {
    private FallbackAudioDecoder() {
    }

    /** The second argument (a progress listener; callers pass null) is not used. */
    public static AudioSamples decode(String path, Object progressListener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                }
            }
            if (format == null) throw new IOException("no audio track: " + path);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            AudioSamples audio = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        inputDone = size < 0;
                        codec.queueInputBuffer(in, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out < 0) continue;
                if (audio == null) {
                    // The output format (rate, channels) is known once output arrives.
                    MediaFormat outFormat = codec.getOutputFormat();
                    audio = new AudioSamples(outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
                ByteBuffer buf = codec.getOutputBuffer(out).order(ByteOrder.nativeOrder());
                for (int i = info.offset; i + 1 < info.offset + info.size; i += 2) audio.add(buf.getShort(i));
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return audio.finish();
            }
        } finally {
            if (codec != null) codec.release();
            extractor.release();
        }
    }
}
