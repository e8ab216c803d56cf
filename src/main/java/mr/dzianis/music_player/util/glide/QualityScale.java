/*
 * Glide downsample strategy that only shrinks, with sample sizes rounded toward quality. When the
 * source is larger than the target in both dimensions it scales by the larger ratio, so the result
 * still covers the target; otherwise the scale stays 1.
 */
package mr.dzianis.music_player.util.glide;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class QualityScale extends DownsampleStrategy {

    public final static DownsampleStrategy INSTANCE = new QualityScale();

    QualityScale() {
    }

    @Override
    public SampleSizeRounding getSampleSizeRounding(int fromWidth, int fromHeight, int toWidth, int toHeight) {
       return SampleSizeRounding.QUALITY;
    }

    @Override
    public float getScaleFactor(int fromWidth, int fromHeight, int toWidth, int toHeight) {
        // Example: 1000×500 into 200×200 gives max(0.2, 0.4) = 0.4, which is 400×200.
        if (fromWidth > toWidth && fromHeight > toHeight) {
            return Math.max((float) toWidth / fromWidth, (float) toHeight / fromHeight);
        }
        return 1f;
    }
}
