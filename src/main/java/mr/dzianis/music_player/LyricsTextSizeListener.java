package mr.dzianis.music_player;

import mr.dzianis.music_player.util.TextEditDialogs;

class LyricsTextSizeListener implements TextEditDialogs.IntCallback {
    final SettingsFragment owner;
    final int initialSize;

    LyricsTextSizeListener(SettingsFragment owner, int initialSize) {
        this.owner = owner;
        this.initialSize = initialSize;
    }

    @Override
    public void accept(int size) {
        // Sizes below 1 sp and the unchanged size are ignored; a new size refreshes the lyrics.
        if (size < 1 || size == initialSize) return;
        owner.setLyricsTextSize(size, true);
    }
}
