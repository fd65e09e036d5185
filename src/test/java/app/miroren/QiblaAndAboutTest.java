/*
 * Robolectric tests for the Qibla compass and the about screen. The compass test registers fake
 * accelerometer and magnetometer sensors, sends one reading from each and reads the end angle of
 * the rotation animation on the rose and on the pointer. The pointer's angle is compared with a
 * bearing computed by Location.bearingTo. The about tests click the contact and page buttons and
 * inspect the intents the activity starts. For the page, a package is installed enabled or
 * disabled to choose between the app link and the web link.
 */
package app.miroren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import app.miroren.ui.activities.AboutActivity;
import app.miroren.ui.activities.QiblaCompassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 14 and 15: the Qibla compass and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaAndAboutTest {

    private static float turn(View view) {
        // This is the final angle of the rotation animation currently set on the view, read from
        // its private field.
        return (Float) ReflectionHelpers.getField(view.getAnimation(), "mToDegrees");
    }

    @Test
    public void roseFollowsTheHeadingAndThePointerTurnsToMecca() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetometer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiblaCompassActivity.class)
                .putExtra("lat", 33.5138).putExtra("lon", 36.2765);
        ActivityController<QiblaCompassActivity> controller = Robolectric.buildActivity(QiblaCompassActivity.class, intent).setup();
        QiblaCompassActivity activity = controller.get();
        // One listener must cover both sensors, so a single callback receives both readings.
        assertEquals(1, shadow.getListeners().size());
        assertTrue(shadow.hasListener(shadow.getListeners().get(0), accelerometer));
        assertTrue(shadow.hasListener(shadow.getListeners().get(0), magnetometer));

        // lying flat with its top to the east: magnetic north is on its left
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        // The field has no y component and points along negative x, so the device top faces
        // magnetic east, a heading of 90. The z value only stands for the downward part of the
        // field.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build(), magnetometer);

        // The rose turns by minus the heading.
        assertEquals(-90, turn(activity.findViewById(R.id.rosseta)), 0.01);
        Location here = new Location("");
        here.setLatitude(33.5138);
        here.setLongitude(36.2765);
        Location mecca = new Location("");
        mecca.setLatitude(21.422485);
        mecca.setLongitude(39.826221);
        float declination = new GeomagneticField(33.5138f, 36.2765f, 0, System.currentTimeMillis()).getDeclination();
        // The pointer turns by the Qibla bearing minus the true heading, where the true heading is
        // the magnetic heading plus the local declination for the current time.
        assertEquals(-(90 + declination - here.bearingTo(mecca)), turn(activity.findViewById(R.id.arrow)), 0.01);

        controller.pause();
        // Pausing must unregister the listener, and resuming must register it again.
        assertTrue(shadow.getListeners().isEmpty());
        controller.resume();
        assertFalse(shadow.getListeners().isEmpty());
    }

    private static Intent facebookLink(AboutActivity about) {
        about.findViewById(R.id.fb_btn).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    private static void installFacebook(boolean enabled) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
    }

    @Test
    public void contactOpensAnEmailChooserAndFacebookOpensThePage() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.contact_btn).performClick();
        // The button starts a chooser, and the mail intent is the one wrapped in it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent page = facebookLink(about);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // With no Facebook package installed, the page opens as a web link.
        assertEquals("https://www.facebook.com/example.publisher", page.getDataString());
    }

    @Test
    public void facebookPageOpensInTheAppOnlyWhenItIsInstalledAndEnabled() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        installFacebook(false);
        assertEquals("https://www.facebook.com/example.publisher", facebookLink(about).getDataString());
        // Installing the same package name again replaces the disabled entry, so only the enabled
        // flag changes between the two clicks.
        installFacebook(true);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.publisher", facebookLink(about).getDataString());
    }
}
