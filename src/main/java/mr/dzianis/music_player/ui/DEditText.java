package mr.dzianis.music_player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that watches the height of a root view to tell when the soft keyboard opens or
 * closes. A change of more than a fifth of the root's height counts as the keyboard: shrinking
 * runs UiHelper.onKeyboardShown(target, this), growing runs UiHelper.onKeyboardHidden(target). The
 * target is this view's context.
 */
public class DEditText extends EditText implements View.OnLayoutChangeListener {
    View container;
    int lowerHeight, upperHeight;
    Object target;
    private final Runnable growTask = new EditTextGrowTask(this);
    private final Runnable shrinkTask = new EditTextShrinkTask(this);

    public DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindToRoot(View root) {
        container = root;
        target = getContext();
        root.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top, oldHeight = oldBottom - oldTop;
        if (oldHeight == 0 || height == oldHeight) return;
        // The tasks run after this layout pass and compare the new height with these bounds.
        lowerHeight = oldHeight - oldHeight / 5;
        upperHeight = oldHeight + oldHeight / 5;
        post(height < oldHeight ? shrinkTask : growTask);
    }
}
