package mr.dzianis.music_player.track;

/**
 * Mutable holder of a flag plus an index and offset that start at -1.
 */
public class Slot {
    public boolean flagged = false;
    public int index = -1;
    public int offset = -1;

    public Slot() {
    }

    public String toString() {
        // Keeps Object's default class-and-hash text.
        return super.toString();
    }
}
