package app.miroren.tools.prayer.astro;

/**
 * A place on earth and its clock: hours from GMT plus daylight-saving hours.
 */
public class Location {
    private final double latitude;
    private final double longitude;
    private final double gmtDiff;
    private final int dst;

    public Location(double latitude, double longitude, double gmtDiff, int dst) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gmtDiff = gmtDiff;
        this.dst = dst;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The location's offset from UTC in milliseconds.
     */
    public long getOffsetMillis() {
        return Math.round((gmtDiff + dst) * 3600000);
    }
}
