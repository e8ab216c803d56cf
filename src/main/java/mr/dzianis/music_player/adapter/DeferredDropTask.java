package mr.dzianis.music_player.adapter;

/**
 * Hands a drop that arrived during a layout pass back to owner.onItemDropped, with the positions
 * fixed at construction.
 */
class DeferredDropTask implements Runnable {
    final SongAdapter owner;
    final int from, to;

    DeferredDropTask(SongAdapter owner, int from, int to) {
        this.owner = owner;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        owner.onItemDropped(from, to);
    }
}
