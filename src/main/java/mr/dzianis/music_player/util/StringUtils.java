/*
 * Joins id collections into comma-separated text, swaps spaces for no-break spaces, and shares one
 * instance for equal strings.
 */
package mr.dzianis.music_player.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StringUtils {
    /**
     * Holds the canonical instances for intern; intern only ever adds entries.
     */
    private static ConcurrentMap<String, String> cache = new ConcurrentHashMap<>();

    /**
     * Converts a list to a comma separated string.
     */
    public static String joinIds(List<Long> parts) {
        // For [3, 14, 15] this gives "3,14,15", with no leading or trailing comma.
        if (parts.isEmpty())
            return "";

        StringBuilder result = new StringBuilder(parts.size() * 6);
        result.append(parts.get(0));
        for (int i = 1; i < parts.size(); i++) {
            result.append(',');
            result.append(parts.get(i));
        }
        return result.toString();
    }

    public static String replaceSpacesWithNbsp(String text) {
        // replaceAll takes a regex, but the pattern is one literal space, so tabs and other
        // whitespace are kept.
        return text.replaceAll(" ", "\u00A0");
    }

    public static String joinIdSet(HashSet<Long> parts) {
        if (parts.isEmpty())
            return "";

        StringBuilder result = new StringBuilder(parts.size() * 7);
        // HashSet iteration order is unspecified, so the ids appear in no guaranteed order.
        Iterator<Long> iterator = parts.iterator();
        if (iterator.hasNext()) {
            result.append(iterator.next());
        }
        while (iterator.hasNext()) {
            result.append(',');
            result.append(iterator.next());
        }
        return result.toString();
    }

    public static String intern(String s) {
        if (s == null)
            return null;
        String result = cache.get(s);
        if (result == null) {
            // putIfAbsent settles races between threads: if another thread stored an equal string
            // first, its instance is returned and used.
            result = cache.putIfAbsent(s, s);
            if (result == null) {
                result = s;
            }
        }
        return result;
    }
}
