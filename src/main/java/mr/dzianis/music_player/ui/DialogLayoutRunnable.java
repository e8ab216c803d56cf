package mr.dzianis.music_player.ui;

/**
 * Runs after each toggle in a multi-choice list: the positive button is enabled only while at
 * least one item is checked.
 */
class DialogLayoutRunnable implements Runnable {
    final DDialog dialog;

    DialogLayoutRunnable(DDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        boolean anyChecked = false;
        for (boolean checked : dialog.checkedItems) {
            if (checked) {
                anyChecked = true;
                break;
            }
        }
        dialog.positiveButton.setEnabled(anyChecked);
    }
}
