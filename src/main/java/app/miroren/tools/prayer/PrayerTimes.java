/*
 * Converts adhan's six UTC instants into hour and minute on the location's own clock, and keeps
 * them in the fixed order fajr to isha for reading by index.
 */
package app.miroren.tools.prayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One day's times: 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4 maghrib, 5 isha, on the location's clock.
 */
public class PrayerTimes {
    private final List<Time> times = new ArrayList<>();

    PrayerTimes(com.batoulapps.adhan.PrayerTimes adhan, long offsetMillis) {
        for (Date date : new Date[]{adhan.fajr, adhan.sunrise, adhan.dhuhr, adhan.asr, adhan.maghrib, adhan.isha}) {
            // Shifting the instant by the offset and then reading a UTC calendar gives the local
            // wall time without touching the device's zone: 09:45 UTC with an offset of 10800000
            // ms reads as 12:45.
            Calendar clock = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            clock.setTimeInMillis(date.getTime() + offsetMillis);
            times.add(new Time(clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
        }
    }

    public Time get(int index) {
        return times.get(index);
    }

    public static class Time {
        private final int hour;
        private final int minute;

        Time(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }
    }
}
