/*
 * Gives an object an int id; both request classes return their viewId here.
 */
package mr.dzianis.music_player.images;

public interface Identifiable
{
    int getId();
}
