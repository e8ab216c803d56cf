/*
 * When the container has grown taller than the upper bound, reports the keyboard as hidden for the
 * target view; a height equal to the bound does nothing.
 */
package mr.dzianis.music_player.ui;

import mr.dzianis.music_player.util.UiHelper;

class EditTextGrowTask implements Runnable {
    final DEditText editText;

    EditTextGrowTask(DEditText editText) {
        this.editText = editText;
    }

    public void run() {
        boolean grow = false;
        if (this.editText.container.getHeight() > this.editText.upperHeight) {
            grow = true;
        }
        if (grow) {
            UiHelper.onKeyboardHidden(this.editText.target);
        }
    }
}
