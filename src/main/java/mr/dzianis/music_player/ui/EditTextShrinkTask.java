/*
 * When the container has shrunk below the lower bound, reports the keyboard as shown for the
 * target view and this edit text; a height equal to the bound does nothing.
 */
package mr.dzianis.music_player.ui;

import mr.dzianis.music_player.util.UiHelper;

class EditTextShrinkTask implements Runnable {
    final DEditText editText;

    EditTextShrinkTask(DEditText editText) {
        this.editText = editText;
    }

    public void run() {
        boolean shrink = false;
        if (this.editText.container.getHeight() < this.editText.lowerHeight) {
            shrink = true;
        }
        if (shrink) {
            UiHelper.onKeyboardShown(this.editText.target, this.editText);
        }
    }
}
