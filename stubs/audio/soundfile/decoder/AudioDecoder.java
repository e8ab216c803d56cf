// Stand-in for the waveform library's main decoder: no registry serves it. Written from its caller
// (ui/WaveformGenerator): decode(path, listener) reads an uncompressed PCM WAV file (8, 16, 24 or
// 32 bit, any channel count) with java.io; anything else throws IOException.
package audio.soundfile.decoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

public final class AudioDecoder {
    private AudioDecoder() {
    }

    /** The second argument (a progress listener; callers pass null) is not used. */
    public static AudioSamples decode(String path, Object progressListener) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (readId(in) != 0x46464952 /* RIFF */) throw new IOException("not RIFF: " + path);
            in.readInt();
            if (readId(in) != 0x45564157 /* WAVE */) throw new IOException("not WAVE: " + path);
            int channels = 0, sampleRate = 0, bits = 0;
            while (true) {
                int id = readId(in);
                long size = readLe(in, 4) & 0xFFFFFFFFL;
                if (id == 0x20746D66 /* fmt  */) {
                    int format = readLe(in, 2);
                    channels = readLe(in, 2);
                    sampleRate = readLe(in, 4);
                    in.skipBytes(6);
                    bits = readLe(in, 2);
                    if ((format != 1 && format != 0xFFFE) || bits < 8 || bits > 32 || bits % 8 != 0)
                        throw new IOException("unsupported WAV format " + format + "/" + bits);
                    skip(in, size - 16 + (size & 1));
                } else if (id == 0x61746164 /* data */) {
                    if (channels < 1 || sampleRate < 1) throw new IOException("no fmt chunk: " + path);
                    return readPcm(in, size, channels, sampleRate, bits / 8);
                } else {
                    skip(in, size + (size & 1));
                }
            }
        }
    }

    // Reads up to size bytes of interleaved samples; a short file ends the data early.
    private static AudioSamples readPcm(DataInputStream in, long size, int channels, int sampleRate, int width)
            throws IOException {
        AudioSamples audio = new AudioSamples(sampleRate, channels);
        byte[] buf = new byte[width * channels * 1024];
        int have = 0;
        long left = size;
        while (left > 0) {
            int n = in.read(buf, have, (int) Math.min(buf.length - have, left));
            if (n < 0) break;
            left -= n;
            have += n;
            int end = have - have % width;
            for (int i = 0; i < end; i += width) {
                // 8-bit samples are unsigned; wider ones are signed little-endian, of which the top
                // two bytes are kept.
                audio.add(width == 1 ? ((buf[i] & 0xFF) - 128) << 8
                        : (buf[i + width - 1] << 8) | (buf[i + width - 2] & 0xFF));
            }
            // A sample split between two reads is kept for the next one.
            System.arraycopy(buf, end, buf, 0, have - end);
            have -= end;
        }
        return audio.finish();
    }

    private static int readId(DataInputStream in) throws IOException {
        return readLe(in, 4);
    }

    private static int readLe(DataInputStream in, int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) value |= in.readUnsignedByte() << (8 * i);
        return value;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
