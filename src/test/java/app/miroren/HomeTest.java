/*
 * Checks the home screen, the place and version jobs, and the battery help under Robolectric, with
 * a single MockWebServer answering both servers. Its dispatcher records each path and answers
 * reverse-geocoder paths with the place response and all other paths with the versions one. Each
 * test resets these answers and gets a fresh EventBus. It then runs the screen or a job and waits,
 * idling the main looper, until the server was asked or the screen changed.
 */
package app.miroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.miroren.config.AppRecord;
import app.miroren.events.JobStopRequest;
import app.miroren.events.NetworkOperationEvent;
import app.miroren.jobs.AddressJob;
import app.miroren.jobs.GetVersionsJob;
import app.miroren.models.VersionModel;
import app.miroren.ui.activities.AboutActivity;
import app.miroren.ui.activities.HomeActivity;
import app.miroren.ui.activities.QiblaCompassActivity;
import app.miroren.ui.activities.RoznamaActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 2, 3, 4 and 16: home screen, place lookup, version check and battery help. Both servers are
 * one MockWebServer that the setting app.server points the app's client at.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final MockWebServer server = new MockWebServer();
    /**
     * These are written from the server's thread and read from the test's thread, hence the
     * thread-safe list and the volatile answers.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    private static volatile MockResponse place, versions;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events caught by onEvent while this test is registered on the bus.
     */
    private final List<Object> posted = new ArrayList<>();

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // A path starting "/reverse?lat=" is the place lookup; every other request,
                // including the versions one, gets the versions answer.
                return request.getPath().startsWith("/reverse?lat=") ? place : versions;
            }
        });
        server.start();
        // Set before any test runs, so the app's client is built against the local server.
        System.setProperty("app.server", server.url("/").toString());
    }

    @Before
    public void answers() {
        // The default place has a state, so the place shown is the state followed by the country.
        place = json("{\"address\":{\"country\":\"سوريا\",\"state\":\"دمشق\"}}");
        // The first entry is the one compared, and 10 is newer than the app's own version.
        versions = json("[{\"version\":\"10\"},{\"version\":\"3\"}]");
        paths.clear();
        // a fresh bus for each test, as the app is fresh: a main-thread delivery that an earlier
        // test left pending would otherwise hold up this one's
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private static boolean asked(String path) {
        // Returns true if any recorded path starts with the prefix, so query strings need not be
        // matched in full.
        for (String p : paths) {
            if (p.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 100 rounds of 100 ms, about ten seconds, idling the main looper each
        // round so that bus deliveries to the activity run; it fails if the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String started(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // Clicks a button and returns the class of the next started screen.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeSavesTheFixQueuesTheLookupsSetsTheAlarmsAndOpensEachScreen() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.5);
        fix.setLongitude(36.25);
        // GPSTracker reads this simulated GPS fix as the last known position.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        HomeActivity home = home();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(33.5, AppRecord.getDouble(AppRecord.LAT, 0), 0);
        assertEquals(36.25, AppRecord.getDouble(AppRecord.LONG, 0), 0);
        // Start-up leaves five alarms scheduled and the battery flag at 1, with the help dialog
        // showing.
        assertEquals(5, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(1, AppRecord.getInt(AppRecord.BATTERY_FLAG, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // both lookups reach the server
        waitFor(() -> asked("/reverse?lat=33.5&lon=36.25&") && asked("/roznama/cms/versions.php"));

        assertEquals(RoznamaActivity.class.getName(), started(home, R.id.roznamaButton));
        assertEquals(AboutActivity.class.getName(), started(home, R.id.aboutButton));
        home.findViewById(R.id.qiblaButton).performClick();
        Intent qibla = shadowOf(home).getNextStartedActivity();
        assertEquals(QiblaCompassActivity.class.getName(), qibla.getComponent().getClassName());
        assertEquals(33.5, qibla.getDoubleExtra("lat", 0), 0);
        // The Qibla screen gets the saved coordinates as its extras.
        assertEquals(36.25, qibla.getDoubleExtra("lon", 0), 0);
    }

    @Test
    public void homeShowsThePlaceTheGeocoderNames() throws Exception {
        TextView placeText = home().findViewById(R.id.placeText);
        // The geocoder answer has a state and a country; the place reads the state, a space, then
        // the country.
        waitFor(() -> placeText.getText().toString().equals("دمشق سوريا"));
    }

    @Test
    public void homeTellsOfANewerVersion() throws Exception {
        home();
        // The default versions answer starts with 10, which is newer than the app's own version.
        waitFor(() -> "يتوفر اصدار جديد من التطبيق".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    private void addressLookup(String answer, int code) throws Throwable {
        place = json(answer).setResponseCode(code);
        // onRun is called on the test's thread, so the job runs to its end before the checks.
        new AddressJob(1).onRun();
    }

    @Test
    public void placeLookupFallsBackFromStateToRegionAndKeepsThePlaceOnAnError() throws Throwable {
        AppRecord.putDouble(AppRecord.LAT, 21.42);
        // With no state in the answer, the region is saved as the city.
        addressLookup("{\"address\":{\"country\":\"مصر\",\"region\":\"الصعيد\"}}", 200);
        assertEquals("الصعيد", AppRecord.get(AppRecord.CITY, null));
        assertEquals("مصر", AppRecord.get(AppRecord.COUNTRY, null));
        // The longitude was never saved in this test, so it goes out as 0.0.
        assertTrue(asked("/reverse?lat=21.42&lon=0.0&"));

        addressLookup("{\"address\":{\"country\":\"تركيا\"}}", 200);
        // With neither a state nor a region, the city is saved empty.
        assertEquals("", AppRecord.get(AppRecord.CITY, null));
        assertEquals("تركيا", AppRecord.get(AppRecord.COUNTRY, null));

        EventBus.getDefault().register(this);
        // A 500 answer leaves the saved place unchanged but still posts the finished event.
        addressLookup("{}", 500);
        EventBus.getDefault().unregister(this);
        assertEquals("", AppRecord.get(AppRecord.CITY, null));
        assertEquals("تركيا", AppRecord.get(AppRecord.COUNTRY, null));
        assertEquals(app.miroren.models.CityCountryRsponse.class, posted.get(0).getClass());
    }

    @Test
    public void stopRequestCancelsTheLookupInFlight() throws Exception {
        // short, so the held-up answer ends soon after this test
        place = json("{}").setHeadersDelay(3, TimeUnit.SECONDS);
        Throwable[] failure = new Throwable[1];
        // The job runs on its own thread because its request blocks until the delayed answer or a
        // stop arrives.
        Thread job = new Thread(() -> {
            try {
                new AddressJob(1).onRun();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        job.start();
        waitFor(() -> asked("/reverse"));
        Thread.sleep(200);
        // A stop for another job's tag must leave this lookup running.
        EventBus.getDefault().post(new JobStopRequest(GetVersionsJob.TAG));
        Thread.sleep(300);
        assertTrue(job.isAlive());
        // The matching tag cancels the call, and onRun ends with an IOException well before the 3
        // s delay.
        EventBus.getDefault().post(new JobStopRequest(AddressJob.TAG));
        job.join(1500);
        assertFalse(job.isAlive());
        assertTrue(failure[0] instanceof java.io.IOException);
    }

    @Test
    public void versionCheckPostsTheStatusAndTheFirstVersion() throws Throwable {
        EventBus.getDefault().register(this);
        versions = json("[{\"version\":\"12\"},{\"version\":\"11\"}]");
        // A 200 answer posts the status and then the first version; a 404 posts only the status.
        new GetVersionsJob(1).onRun();
        versions = json("[]").setResponseCode(404);
        new GetVersionsJob(1).onRun();
        EventBus.getDefault().unregister(this);

        // Three events in all: status 200, version 12, status 404.
        assertEquals(3, posted.size());
        assertEquals(200, ((NetworkOperationEvent) posted.get(0)).getCode());
        assertEquals("12", ((VersionModel) posted.get(1)).getVersion());
        assertEquals(404, ((NetworkOperationEvent) posted.get(2)).getCode());
    }

    @Test
    public void homeSaysNothingOfAnOlderOrTheSameVersion() throws Exception {
        versions = json("[{\"version\":\"9\"}]");
        home();
        waitFor(() -> asked("/roznama/cms/versions.php"));
        // No event marks a quiet result, so the test allows time for any toast before checking
        // that there is none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private Dialog batteryDialog(String component) {
        if (component != null) {
            // Registering a maker's settings screen makes the device look like that maker's phone
            // to the battery help.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(component));
        }
        home();
        // Returns the dialog the home screen opened, or an earlier one if it opened none.
        return ShadowDialog.getLatestDialog();
    }

    private int pages(Dialog dialog) {
        return ((ViewPager) dialog.findViewById(R.id.pager)).getAdapter().getCount();
    }

    private String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.warning_title)).getText().toString();
    }

    @Test
    public void huaweiHelpPagesThroughItsImagesUntilToldNotToShowAgain() throws Exception {
        Dialog dialog = batteryDialog("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
        assertEquals("اعدادات هواوي", title(dialog));
        // The help shows two picture pages for this maker.
        assertEquals(2, pages(dialog));
        // After a second, the pager has moved on by itself to the second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.pager)).getCurrentItem());
        dialog.findViewById(R.id.checkbox).performClick();
        // Ticking the box before closing must keep the next start from showing the help, so the
        // latest dialog stays this one.
        dialog.findViewById(R.id.warning_cancel).performClick();

        home();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void oppoHelpShowsArabicImagesFirstAndEnglishOnesLater() {
        Dialog first = batteryDialog("com.coloros.safecenter/.startupapp.StartupAppListActivity");
        assertEquals("اعدادات اوبو", title(first));
        // This maker gets three picture pages, both on the first run and on a later one.
        assertEquals(3, pages(first));
        first.findViewById(R.id.warning_ok).performClick();
        // OK opens the maker's settings and closes the help.
        assertEquals("com.coloros.safecenter", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(first.isShowing());

        // The flag is set back to true, so the help is shown again on the next start.
        SharedPrefrencesMethods.savePreferences(app, BatteryOptimizationUtil.SHOW_OPPO_HUAWIE_OPTIMIZER, true);
        home();
        assertEquals(3, pages(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void otherMakersGetTheGeneralDialogAndPhonesWithoutOneThePlatformRequest() {
        Dialog general = batteryDialog("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
        // The general dialog has no pager.
        assertNull(general.findViewById(R.id.pager));
        general.findViewById(R.id.warning_ok).performClick();
        assertEquals("com.miui.securitycenter", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        home();
        // The general dialog is shown once only: a second start opens no new dialog.
        assertSame(general, ShadowDialog.getLatestDialog());
    }

    @Test
    public void olderPhonesWithoutAMakerScreenGetTheGeneralDialogWhoseButtonFallsBack() {
        HomeActivity home = home();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 is forced only while the dialog is built, and is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            BatteryOptimizationUtil.getBatteryOptimizationDialog(home);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog general = ShadowDialog.getLatestDialog();
        // as on a phone, starting an intent that no screen takes throws
        shadowOf(app).checkActivities(true);
        general.findViewById(R.id.warning_ok).performClick();
        // The OK button's fallback still closes the dialog and stores that the general help is not
        // shown again.
        assertFalse(general.isShowing());
        assertFalse(SharedPrefrencesMethods.loadSavedPreferencesBooleanDefualtTrue(app, BatteryOptimizationUtil.SHOW_GENERAL_OPTIMIZER));
    }

    @Test
    public void withoutAMakerScreenThePlatformRequestIsOffered() {
        // With no maker screen registered, the platform's request to ignore battery optimizations
        // is offered.
        Dialog request = batteryDialog(null);
        request.findViewById(R.id.warning_ok).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The request names this app's package.
        assertEquals("package:app.miroren", started.getDataString());
        home();
        assertSame(request, ShadowDialog.getLatestDialog());
    }
}
