package mr.dzianis.music_player.util.glide;

import com.bumptech.glide.load.d.a.h;

public class QualityScale extends h {

    public final static h INSTANCE = new QualityScale();

    QualityScale() {
    }

    @Override
    public g a(int fromWidth, int fromHeight, int toWidth, int toHeight) {
       return g.QUALITY;
    }

    @Override
    public float b(int fromWidth, int fromHeight, int toWidth, int toHeight) {
        // Shrinks only when the source is larger in both dimensions, using the larger ratio so the
        // result still covers the target; e.g. 1000x500 to 200x200 gives max(0.2, 0.4) = 0.4.
        // Otherwise returns 1 and never enlarges.
        if (fromWidth > toWidth && fromHeight > toHeight) {
            return Math.max((float) toWidth / fromWidth, (float) toHeight / fromHeight);
        }
        return 1f;
    }
}
