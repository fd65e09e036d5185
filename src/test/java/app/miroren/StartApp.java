/*
 * Drives the app end to end under Robolectric and prints what it sees instead of asserting. It
 * fakes a GPS fix, builds the splash activity, answers its permission request as granted, then
 * polls for the activity the splash starts next. That intent builds the home activity, whose place
 * text is polled while the main looper idles. Then the place, button labels, latest toast, latest
 * dialog text and scheduled alarm count are printed.
 */
package app.miroren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.miroren.ui.activities.HomeActivity;
import app.miroren.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not part of the suite: launches the launcher activity, grants what it asks
 * for, waits for the home screen and prints it. Run with -Dtest=StartApp -Dapp.server=URL, and
 * -Dlat / -Dlon for the device's GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A non-numeric -Dlat or -Dlon makes parseDouble throw NumberFormatException before
        // anything launches.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "33.5138")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "36.2765")));
        // The fix is simulated before the splash is built, so location reads made during its setup
        // already see it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash's first started intent is read as the permission request; if it started
        // nothing, this is null and the call throws.
        String[] asked = shadowOf(splash).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("granting " + String.join(", ", asked));
        // Permissions are granted on the shadow application first, so permission checks made
        // inside the callback succeed.
        shadowOf(app).grantPermissions(asked);
        // The new int array is all zeros, which equals PERMISSION_GRANTED for every name.
        splash.onRequestPermissionsResult(22, asked, new int[asked.length]);

        Intent next = null;
        // Up to 60 checks 100 ms apart, about 6 seconds; if none arrives, next stays null and the
        // println below throws.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash opened " + next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TextView place = home.findViewById(R.id.placeText);
        // Up to 100 rounds of sleeping and idling the main looper, about 10 seconds, until the
        // place text is non-blank.
        for (int i = 0; i < 100 && place.getText().toString().trim().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra second and idle let work posted after the text appeared, such as toasts and
        // dialogs, run before printing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== home screen ==");
        System.out.println("place: " + place.getText());
        for (int id : new int[]{R.id.roznamaButton, R.id.qiblaButton, R.id.aboutButton}) {
            System.out.println("button: " + ((Button) home.findViewById(id)).getText());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // getLatestDialog returns null when no dialog was shown, which would throw here.
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.warning_text);
        System.out.println("dialog: " + dialogText.getText());
        System.out.println("prayer alarms set: " + shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
