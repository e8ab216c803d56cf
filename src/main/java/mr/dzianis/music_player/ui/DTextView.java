package mr.dzianis.music_player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports changes of its pressed state to a Listener. It is pressed only while
 * clickable, as any TextView.
 */
public class DTextView extends TextView {
    public interface Listener {
        void onPressed(boolean pressed);
    }

    private Listener listener;

    public DTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && listener != null) listener.onPressed(pressed);
    }
}
