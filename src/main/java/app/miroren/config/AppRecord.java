/*
 * Preference keys plus thin static wrappers over the Prefs library, so callers read and write
 * settings through one class. Each getter returns the caller's default when the key was never
 * written. AddressJob, for example, reads LAT and LONG with a default of 0 and writes COUNTRY and
 * CITY back.
 */
package app.miroren.config;

import com.pixplicity.easyprefs.library.Prefs;

import javax.inject.Singleton;

@Singleton
public class AppRecord {
    public static final String DEVICE_ID = "device.id";
    public static final String MADHAB = "madhab";
    public static final String LANGUAGE = "language";
    public static final String GCM_ID = "gcm.id";
    public static final String BATTERY_FLAG = "battery.flag";
    public static final String NOTIFICATION_ID = "notification.id";
    public static final String AZAN = "azan";
    public static final String METHOD = "methodSelected";
    public static final String BEFORE_AZAN = "beforeTurn_azan";
    public static final String PRIORITY = "priority";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    /**
     * Written with putDouble and read with getDouble; AddressJob uses LAT and LONG as the
     * coordinates for its reverse lookup.
     */
    public static final String LAT = "latitude";
    public static final String LONG = "longitude";


    public static void putDouble(String key, double value) {
        Prefs.putDouble(key, value);
    }

    public static double getDouble(String key, double defaultValue) {
        return Prefs.getDouble(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        Prefs.putInt(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return Prefs.getInt(key, defaultValue);
    }

    public static void put(String key, String value) {
        Prefs.putString(key, value);
    }

    public static String get(String key, String defaultValue) {
        return Prefs.getString(key, defaultValue);
    }
}
