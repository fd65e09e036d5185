/*
 * Takes one snapshot of the last known position when it is built, preferring GPS and falling back
 * to the network provider; nothing updates it afterwards.
 */
package app.miroren.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position, from GPS or else the network.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location permission raises SecurityException, which leaves the position null.
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // without the location permission there is no fix
        }
    }

    /**
     * Call this first: the getters read the stored Location and throw NullPointerException when
     * none was found.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
