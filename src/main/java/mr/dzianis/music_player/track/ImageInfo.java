package mr.dzianis.music_player.track;

/**
 * Mutable holder of an image's bounds and whether it is a PNG; width and height start at -1.
 */
public class ImageInfo {
    public boolean png = false;
    public int width = -1;
    public int height = -1;

    public ImageInfo() {
    }

    public String toString() {
        // Keeps Object's default class-and-hash text.
        return super.toString();
    }
}
