package mr.dzianis.music_player.util;

import mr.dzianis.music_player.track.Track;

/**
 * Утилиты форматирования времени и метаданных.
 */
public class TimeFormat {

    /** Преобразует миллисекунды в строку вида "m:ss" или "h:mm:ss". */
    public static String formatMillis(long millis) {
        // Milliseconds are truncated to whole seconds, so 1999 ms shows as one second.
        return formatSeconds(millis / 1000L);
    }

    /** Преобразует секунды в строку вида "m:ss" или "h:mm:ss". */
    public static String formatSeconds(long seconds) {
        return formatWithPrefix(null, seconds);
    }

    /** Форматирует время с префиксом. */
    public static String formatWithPrefix(String prefix, long totalSeconds) {
        // Zero or negative input returns "0:00" without the prefix.
        if (totalSeconds <= 0) return "0:00";

        int hours = (int) (totalSeconds / 3600);
        if (hours > 0) {
            // For example, 3725 s gives 1 hour, leaving 125 s, which prints as "1:02:05".
            totalSeconds -= hours * 3600;
        }
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);

        StringBuilder sb = new StringBuilder();
        if (prefix != null) sb.append(prefix);
        if (hours > 0) sb.append(hours).append(":");
        // Minutes are padded to two digits only after hours, so 65 s prints as "1:05".
        if (hours > 0 && minutes < 10) sb.append(0);
        sb.append(minutes).append(":");
        if (seconds < 10) sb.append(0);
        sb.append(seconds);
        return sb.toString();
    }

    /** Возвращает строку "исполнитель" или "исполнитель - жанр". */
    public static String formatTrack(Track item) {
        if (item.genre.isEmpty()) return item.artist;
        return item.artist + " - " + item.genre;
    }
}
