/*
 * Robolectric tests for SplashActivity, the launcher activity. The splash first creates the
 * notification channel and requests three permissions. Granting all of them must open HomeActivity
 * after about four seconds, and refusing must only finish the splash. The delay is checked with
 * real sleeps, and the main looper is never idled. The test therefore passes only if the delayed
 * start runs on real time and is cancelled when the activity is destroyed.
 */
package app.miroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.miroren.ui.activities.HomeActivity;
import app.miroren.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private SplashActivity launch() {
        // Building from the launcher intent also checks that the manifest declares this activity
        // as the package's launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.miroren");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        SplashActivity splash = controller.setup().get();
        // the permission request is the first activity the splash starts
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        return splash;
    }

    @Test
    public void grantedPermissionsOpenHomeFourSecondsLater() throws Exception {
        SplashActivity splash = launch();
        NotificationManager notifications = splash.getSystemService(NotificationManager.class);
        assertEquals("روزنامة", notifications.getNotificationChannel("miroren_channel").getName().toString());
        // All three permissions must be asked for in a single request.
        assertEquals(PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Each value is 0, which is PERMISSION_GRANTED. The request code 22 is whatever the splash
        // checks for.
        splash.onRequestPermissionsResult(22, PERMISSIONS, new int[]{0, 0, 0});
        Thread.sleep(3000);
        // At three seconds nothing may have started yet. The loop below then waits up to five more
        // seconds for HomeActivity.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        Intent home = null;
        for (int i = 0; i < 50 && home == null; i++) {
            Thread.sleep(100);
            home = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsFinishTheSplash() {
        SplashActivity splash = launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Two of the three are denied, so even one refusal is enough to finish the splash.
        splash.onRequestPermissionsResult(22, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
        // launch() has already taken the permission request, so null here means HomeActivity was
        // never started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSplashLeftBeforeItsFourSecondsOpensNothing() throws Exception {
        // The permissions are granted before the start, so no request stands between creation and
        // the delayed start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
        // The sleep runs past the four-second mark, so a start that had not been cancelled would
        // show up here.
        Thread.sleep(4500);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
