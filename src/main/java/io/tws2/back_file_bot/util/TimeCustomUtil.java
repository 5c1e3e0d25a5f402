/*
 * Returns the point in time a given number of days before now as a java.util.Date; a negative
 * count gives a future date.
 */
package io.tws2.back_file_bot.util;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class TimeCustomUtil {

    public static Date daysAgo(int days) {
        return Date.from(Instant.now().minus(days, ChronoUnit.DAYS));
    }
}
