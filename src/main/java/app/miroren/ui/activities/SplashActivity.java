/*
 * Startup screen that creates the app's notification channel, locks the orientation by device
 * type, asks for any missing location and storage permissions, and then opens HomeActivity after a
 * four-second delay. onCreate decides the path. If every permission is already granted, or the
 * device runs below Android 6.0, it calls startApp at once. Otherwise it requests the missing
 * permissions, and onRequestPermissionsResult either starts the app or closes the screen. The
 * timer field is shared by startApp and onDestroy so that a pending launch can be cancelled.
 */
package app.miroren.ui.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.miroren.R;
import app.miroren.config.DeviceUtils;
import app.miroren.ui.activities.base.BaseActivity;

import com.birbit.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class SplashActivity extends BaseActivity {

    /**
     * Tags the permission request so onRequestPermissionsResult can tell its answer apart from any
     * other request.
     */
    private static final int REQUEST_CODE = 22;
    Timer timer;

    public void startApp() {
        timer = new Timer();

        // The task runs 4000 ms later on the Timer's own background thread; finish removes the
        // splash, so pressing back from home does not return here.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, 4000);
    }

    /**
     * A splash left before its four seconds opens nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is still null when the screen is destroyed before startApp ran, for example while
        // the permission dialog was showing.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onArabic() {

    }

    @Override
    public void onEnglish() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Rechecks all three permissions instead of reading grantResults, so a permission
            // granted before this request still counts; if any one is missing the splash closes
            // and HomeActivity is never opened.
            if (canAccessFineLocation() && canAccessCoarseLocation() && canAccessStorage()) {
                startApp();
            } else {
                finish();
            }
        }
    }

    private boolean canAccessFineLocation() {
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private boolean canAccessCoarseLocation() {
        return (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private boolean canAccessStorage() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * True only for PERMISSION_GRANTED; a denied or never-asked permission gives false.
     */
    private boolean hasPermission(String perm) {
        return (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.intro;
    }

    /**
     * Runtime permissions the app will not start without; onCreate asks only for those not yet
     * granted, in this list's order.
     */
    private static final List<String> REQUIRED_DANGEROUS_PERMISSIONS = new ArrayList<>();

    static {
        REQUIRED_DANGEROUS_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        REQUIRED_DANGEROUS_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        REQUIRED_DANGEROUS_PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name) + " Push Notifications.";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications must name this same resource id to get the channel's high importance,
            // lights and vibration.
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }
    }


    @Inject
    JobManager jobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Fills the injected jobManager field right after super.onCreate, before any of the steps
        // below run.
        getComponent().inject(this);
        createNotificationChannel();
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : REQUIRED_DANGEROUS_PERMISSIONS) {
            if (!DeviceUtils.isPermissionGranted(this, permission)) {
                missingPermissions.add(permission);
            }
        }


        // Tablets are held in landscape and every other device in portrait, chosen by the isTablet
        // boolean resource.
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runtime permission prompts exist only from API 23 (M); older devices grant permissions
        // at install, so they go straight to startApp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!missingPermissions.isEmpty()) {

                // Asks only for the missing permissions; the answer arrives later in
                // onRequestPermissionsResult under REQUEST_CODE, which then decides whether
                // startApp runs.
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE);
            } else {
                startApp();
            }
        } else {
            startApp();
        }

    }

}
