/*
 * Shows a Qibla compass: a rose image turned to follow the device heading, and an arrow turned
 * towards a fixed target point from the latitude, longitude and altitude passed in the intent.
 * Headings arrive through a Compass listener built in onCreate and also through onSensorChanged,
 * which fuses accelerometer and magnetometer readings itself. Both paths run the same rotation
 * code and share mRoseDegree and mPointerDegree. The lifecycle callbacks start and stop the
 * Compass, and return_px sizes the title bar from percentages of the screen.
 */
package app.miroren.ui.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.miroren.R;
import app.miroren.config.Compass;

public class QiblaCompassActivity extends Activity implements SensorEventListener {

    private ImageView mPointer;
    private ImageView mRosseta;
    /**
     * These are the end angles, in degrees, of the last rose and arrow animations. Each new
     * animation starts from them after they are shifted by whole turns.
     */
    private float mPointerDegree = 0f, mRoseDegree = 0f;
    private SensorManager mSensorManager;
    /**
     * lat, lon and alt come from the intent. dpHeight and dpWidth are the screen size in dp, and
     * dpi is its density; return_px reads all three.
     */
    double lat, lon, alt, dpHeight, dpWidth;
    Location location;
    TextView title;
    RelativeLayout navigationView;
    int dpi;
    Location MeccaLocation;
    Compass compass;

    /**
     * These hold the latest accelerometer and magnetometer readings. They start as zero arrays and
     * are set to null after each fusion.
     */
    private float[] accels = new float[3];
    private float[] mags = new float[3];
    private float[] values = new float[3];

    /**
     * The Compass is assigned in onCreate, which runs before onStart, so the null checks only
     * matter if onCreate threw first. start is also called from onResume, so it can run twice in a
     * row.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (compass != null) {
            compass.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (compass != null) {
            compass.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (compass != null) {
            compass.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (compass != null) {
            compass.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla_compass_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The extras must be present; a missing double reads as 0.0.
        lat = getIntent().getExtras().getDouble("lat");
        lon = getIntent().getExtras().getDouble("lon");
        alt = getIntent().getExtras().getDouble("alt");

        Log.d(this.getClass().getSimpleName(), " lat " + lat);
        // bearingTo measures towards this fixed point at latitude 21.422485, longitude 39.826221;
        // the provider name is left empty.
        MeccaLocation = new Location("");
        MeccaLocation.setLatitude(21.422485);

        MeccaLocation.setLongitude(39.826221);
        location = new Location("");

        location.setLatitude(lat);
        location.setLongitude(lon);

        mPointer = findViewById(R.id.arrow);
        mRosseta = findViewById(R.id.rosseta);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp; for example, 1080 px at density 3.0 gives 360 dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        dpi = displayMetrics.densityDpi;

        title = findViewById(R.id.textOfNavigationView_tablet);
        navigationView = findViewById(R.id.navigationView);


        title.setTypeface(Typeface.createFromAsset(getAssets(), "GE_SS_Text_Light.otf"));

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // On tablets the text size is the dp width times 0.03125, and on phones it is the dp
            // width times 0.075; a 360 dp phone gets 27 sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (.03125 / displayMetrics.density)));

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (.075 / displayMetrics.density)));

        }
        ViewGroup.LayoutParams lp = navigationView.getLayoutParams();
        // The title bar is 8% of the screen height. lp and marginParams are the same params
        // object, so the height survives when the margins are set.
        lp.height = return_px(8, false);
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
        marginParams.setMargins(return_px(0.416, false), return_px(0.25, false), return_px(0.416, false), 0);
        navigationView.setLayoutParams(marginParams);

        Compass.CompassListener cl = new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                // derotate the needle

                float currentDegreeRaw = (float) (Math.toDegrees(azimuth) + 360.0f) % 360.0f;

                // The heading was folded into 0..360, e.g. -90 becomes 270. The rose turns by
                // minus the heading so its north stays on magnetic north. Each animation starts at
                // the previous end angle, a whole turn nearer if need be, so the turn is
                // continuous and takes the short way across north.
                mRoseDegree += 360 * Math.round((-currentDegreeRaw - mRoseDegree) / 360);
                RotateAnimation raR = new RotateAnimation(
                        mRoseDegree,
                        -(currentDegreeRaw),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

                raR.setDuration(250);
                raR.setFillAfter(true);

                mRosseta.startAnimation(raR);

                mRoseDegree = -(currentDegreeRaw);

                currentDegreeRaw = (float) (Math.toDegrees(azimuth) + 360.0f) % 360.0f;
                // The field is built from the intent position and the current time on every
                // update; its declination is added to turn the magnetic heading into a true
                // heading.
                GeomagneticField geomagneticField = new GeomagneticField(
                        (float) lat,
                        (float) lon,
                        (float) alt,
                        System.currentTimeMillis());

                // For example, a heading of 30, a declination of 2 and a bearing of 40 give -8, so
                // the arrow is turned 8 degrees clockwise. This value is not folded into 0..360.
                currentDegreeRaw = currentDegreeRaw + geomagneticField.getDeclination() - location.bearingTo(MeccaLocation);
                mPointerDegree += 360 * Math.round((-currentDegreeRaw - mPointerDegree) / 360);
                RotateAnimation raP = new RotateAnimation(
                        mPointerDegree,
                        -(currentDegreeRaw),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

                raP.setDuration(250);
                raP.setFillAfter(true);

                mPointer.startAnimation(raP);

                mPointerDegree = -(currentDegreeRaw);
            }
        };

        // The listener is attached right after construction, before onStart first calls start().
        compass = new Compass(this);
        compass.setListener(cl);
    }

    private float azimuth;
    private float pitch;
    private float roll;
    private float[] gravity;
    private float[] magnetic;


    /**
     * size is a percentage of the dp height, or of the dp width when wide is true, converted to
     * pixels at dpi/160. For example, 8% of 640 dp is 51.2 dp, which at 320 dpi is 102.4 px and
     * rounds to 102.
     */
    public int return_px(double size, boolean wide) {
        double result;
        if (wide)
            result = (dpWidth * size / 100);
        else
            result = (dpHeight * size / 100);
        result = result * (dpi / 160.0);
        return (int) Math.round(result);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only the array for its own sensor type; events from other sensors
        // change nothing here.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accels = event.values.clone();
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mags = event.values.clone();
                break;
        }
        // Fusion needs both arrays. Because both are nulled afterwards, the next fusion waits for
        // one fresh reading of each type.
        if (mags != null && accels != null) {
            gravity = new float[9];
            magnetic = new float[9];
            // The rotation matrix is written into gravity and the inclination matrix into
            // magnetic.
            SensorManager.getRotationMatrix(gravity, magnetic, accels,
                    mags);
            float[] outGravity = new float[9];
            // Swapping the Y axis for Z gives the azimuth of a device held upright, with its
            // screen vertical.
            SensorManager.remapCoordinateSystem(gravity, SensorManager.AXIS_X, SensorManager.AXIS_Z, outGravity);
            SensorManager.getOrientation(outGravity, values);

            azimuth = values[0]; // orientation
            // getOrientation returns radians, so only azimuth is read in radians below; pitch and
            // roll are stored in degrees.
            pitch = values[1] * 57.2957795f; // Radians to degrees
            roll = values[2] * 57.2957795f; // Radians to degrees
            mags = null; // retrigger the loop when things are repopulated
            accels = null;

            // derotate the needle

            float currentDegreeRaw = (float) (Math.toDegrees(azimuth) + 360.0f) % 360.0f;

            // For example, after a heading of 350 mRoseDegree is -350. A new heading of 10 targets
            // -10; (-10 + 350)/360 rounds to 1, so the start moves to 10 and the rose turns 20
            // degrees instead of 340.
            mRoseDegree += 360 * Math.round((-currentDegreeRaw - mRoseDegree) / 360);
            RotateAnimation raR = new RotateAnimation(
                    mRoseDegree,
                    -(currentDegreeRaw),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);

            raR.setDuration(250);
            raR.setFillAfter(true);

            mRosseta.startAnimation(raR);

            mRoseDegree = -( currentDegreeRaw);

            currentDegreeRaw = (float) (Math.toDegrees(azimuth) + 360.0f) % 360.0f;
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) lat,
                    (float) lon,
                    (float) alt,
                    System.currentTimeMillis());

            currentDegreeRaw = currentDegreeRaw + geomagneticField.getDeclination() - location.bearingTo(MeccaLocation);
            // This applies the same whole-turn shift to the arrow, so it also takes the shorter
            // way round.
            mPointerDegree += 360 * Math.round((-currentDegreeRaw - mPointerDegree) / 360);
            RotateAnimation raP = new RotateAnimation(
                    mPointerDegree,
                    -(currentDegreeRaw),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);

            raP.setDuration(250);
            raP.setFillAfter(true);

            mPointer.startAnimation(raP);

            mPointerDegree =  -(currentDegreeRaw);
        }
    }
}
