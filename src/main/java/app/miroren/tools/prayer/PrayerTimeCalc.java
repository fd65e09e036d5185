package app.miroren.tools.prayer;

import app.miroren.tools.prayer.astro.Location;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Date;

/**
 * Prayer times of one place by one method; the astronomy is adhan's.
 */
public class PrayerTimeCalc {
    private final Location location;
    private final Method method;

    public PrayerTimeCalc(Location location, Method method) {
        this.location = location;
        this.method = method;
    }

    /**
     * The times of the day that holds the given instant at the location.
     */
    public PrayerTimes getPrayerTimes(Date date) {
        long offset = location.getOffsetMillis();
        DateComponents day = DateComponents.fromUTC(new Date(date.getTime() + offset));
        return new PrayerTimes(new com.batoulapps.adhan.PrayerTimes(
                new Coordinates(location.getLatitude(), location.getLongitude()), day, method.getParameters()), offset);
    }
}
