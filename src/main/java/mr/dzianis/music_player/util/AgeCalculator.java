package mr.dzianis.music_player.util;

import java.util.concurrent.TimeUnit;

/**
 * Age Calculator
 */

public class AgeCalculator
{

    public static int yearsSince(long dateMillis) {
        final long minDate = -5364669600000L;
        // Such dates give -1.
        if (dateMillis < minDate) { // before year 1800
            return -1;
        }

        // Whole days are divided by the mean year of 365.25 days: 3653 days gives 10.
        return (int) (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - dateMillis) / 365.25);
    }

}
