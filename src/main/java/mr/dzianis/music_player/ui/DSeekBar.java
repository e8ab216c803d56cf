package mr.dzianis.music_player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * AnimatedSeekBar with a plain track: the whole track in trackColor and the part from the start
 * up to the progress in the theme colour.
 */
public class DSeekBar extends AnimatedSeekBar {

    public DSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float start = progressToX(0), end = progressToX(getMax()), at = progressToX(getProgress());
        paint.setColor(trackColor);
        canvas.drawRect(Math.min(start, end), cy - halfSize, Math.max(start, end), cy + halfSize, paint);
        paint.setColor(tintColor);
        canvas.drawRect(Math.min(start, at), cy - halfSize, Math.max(start, at), cy + halfSize, paint);
        super.onDraw(canvas);
    }
}
