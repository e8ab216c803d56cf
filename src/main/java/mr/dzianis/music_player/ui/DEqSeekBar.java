package mr.dzianis.music_player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Equalizer band bar. The middle of the range is level zero, so the theme-coloured part runs from
 * the middle to the progress, and a short mark shows the middle.
 */
public class DEqSeekBar extends AnimatedSeekBar {

    public DEqSeekBar(Context context) {
        super(context);
    }

    public DEqSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float start = progressToX(0), end = progressToX(getMax());
        float middle = progressToX(getMax() / 2), at = progressToX(getProgress());
        paint.setColor(trackColor);
        canvas.drawRect(Math.min(start, end), cy - halfSize, Math.max(start, end), cy + halfSize, paint);
        canvas.drawRect(middle - halfSize, cy - baseSize * 2, middle + halfSize, cy + baseSize * 2, paint);
        paint.setColor(tintColor);
        canvas.drawRect(Math.min(middle, at), cy - halfSize, Math.max(middle, at), cy + halfSize, paint);
        super.onDraw(canvas);
    }
}
