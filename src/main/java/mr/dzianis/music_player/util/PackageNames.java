/*
 * Prefixes the app's package name with no separator, so ".X" becomes "mr.dzianis.music_player.X".
 */
package mr.dzianis.music_player.util;

public class PackageNames {
    public static String withAppPackage(String s) {
        return "mr.dzianis.music_player" + s;
    }
}
