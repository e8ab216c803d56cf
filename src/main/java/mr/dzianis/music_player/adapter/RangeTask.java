package mr.dzianis.music_player.adapter;

/**
 * Calls owner.refreshRange with the start and count fixed at construction.
 */
class RangeTask implements Runnable {
    final SongAdapter owner;
    final int start, count;

    RangeTask(SongAdapter owner, int start, int count) {
        this.owner = owner;
        this.start = start;
        this.count = count;
    }

    @Override
    public void run() {
        owner.refreshRange(start, count);
    }
}
