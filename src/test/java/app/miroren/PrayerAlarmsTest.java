/*
 * Robolectric tests for the prayer-time alarms. Each test sends a broadcast to AlarmRegistrar, or
 * a boot broadcast, and idles the main looper. It then reads the AlarmManager shadow and compares
 * every alarm's minute of the day with times computed independently by the adhan library for the
 * same place and date. Alarms are found by request code: the prayer alarm for slot n uses code n,
 * and its reminder uses code n + 10. Fired alarms and AlarmActivity are checked through the
 * intents they start, the MediaPlayer data source, the dialog text and the wake lock. setUp
 * changes the default time zone, and tearDown restores it.
 */
package app.miroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import app.miroren.config.AppRecord;
import app.miroren.receivers.AlarmRegistrar;
import app.miroren.receivers.ReceiveBefore;
import app.miroren.receivers.Receiver;
import app.miroren.ui.activities.AlarmActivity;
import app.miroren.ui.activities.HomeActivity;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 5 to 9: prayer alarms, azan, reminder, alarm screen and boot restore.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmsTest {

    private static final double LAT = 33.5138, LON = 36.2765;
    /**
     * Indexes into adhanMinutes' six times, with 1, sunrise, left out. These are the five prayers
     * that get alarms, and the order matches the five shifts written to minutes.txt.
     */
    private static final int[] SLOTS = {0, 2, 3, 4, 5};
    private static final String REMINDER = "باقي 10 دقائق لموعد الصلاة";

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone systemZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // a zone with a half hour, whose alarms keep it
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:30"));
        // The expected times below are computed for LAT and LON, so the registrar's alarms match
        // only if it takes its position from this simulated fix.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // the platform has no media decoder here: every sound is one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(systemZone);
    }

    /** Today's six times by adhan, in minutes of the default zone's day. */
    private static int[] adhanMinutes(CalculationParameters parameters, double lat, double lon) {
        // The date and the minutes are both taken in the current default zone, so a test that
        // changes the zone must call this again afterwards.
        Calendar today = Calendar.getInstance();
        PrayerTimes t = new PrayerTimes(new Coordinates(lat, lon), new DateComponents(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), parameters);
        int[] minutes = new int[6];
        Date[] times = {t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha};
        for (int i = 0; i < 6; i++) {
            minutes[i] = minuteOfDay(times[i].getTime());
        }
        return minutes;
    }

    private static int minuteOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static CalculationParameters method(CalculationMethod method, Madhab madhab) {
        CalculationParameters parameters = method.getParameters();
        parameters.madhab = madhab;
        return parameters;
    }

    private void write(String file, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(file, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarm with this request code, checked to go to the given receiver. */
    private ScheduledAlarm alarm(int requestCode, Class<?> receiver) {
        // The first alarm with a matching request code wins. The component check makes sure the
        // code does not belong to the other receiver.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    private void assertAlarmsAt(int[] expectedMinutes, int codeBase, Class<?> receiver) {
        for (int slot : SLOTS) {
            ScheduledAlarm alarm = alarm(codeBase + slot, receiver);
            // floorMod folds shifted times back into one day, for example 1443 becomes 3. The two
            // bounds then require the next occurrence, allowing one minute of lag and at most a
            // day ahead.
            assertEquals("slot " + slot, Math.floorMod(expectedMinutes[slot], 1440), minuteOfDay(alarm.triggerAtTime));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000);
            assertTrue(alarm.triggerAtTime < System.currentTimeMillis() + 86400000L);
        }
    }

    private void registerAlarms() {
        app.sendBroadcast(new Intent(app, AlarmRegistrar.class));
        // The broadcast is only queued until the main looper runs, so no alarms exist before this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrarSetsFivePrayerAlarmsShiftedByTheSavedMinutesAndTheirReminders() throws Exception {
        // With no settings stored, the registrar is expected to use Karachi with the Hanafi
        // madhab.
        int[] expected = adhanMinutes(method(CalculationMethod.KARACHI, Madhab.HANAFI), LAT, LON);
        // fajr past the hour, dhuhr onto it, asr back below it
        int[] shift = {67 - expected[0] % 60, 60 - expected[2] % 60, -(expected[3] % 60) - 5, 4, -2};
        write("minutes.txt", shift[0] + "," + shift[1] + "," + shift[2] + "," + shift[3] + "," + shift[4]);
        // This setting turns on the reminders, which double the alarm count to ten.
        AppRecord.putInt("beforeTurn_azan", 1);
        for (int i = 0; i < SLOTS.length; i++) {
            // The shifts are listed in SLOTS order, so shift i belongs to six-time index SLOTS[i].
            expected[SLOTS[i]] += shift[i];
        }
        registerAlarms();

        assertEquals(10, alarms().size());
        assertAlarmsAt(expected, 0, Receiver.class);
        // The titles keep their surrounding spaces exactly as the registrar sets them.
        assertEquals("صلاة الفجر ", shadowOf(alarm(0, Receiver.class).operation).getSavedIntent().getStringExtra("title"));
        assertEquals(" صلاة العشاء", shadowOf(alarm(5, Receiver.class).operation).getSavedIntent().getStringExtra("title"));
        for (int slot : SLOTS) {
            // Each reminder fires ten minutes before its shifted prayer, under request code slot +
            // 10.
            expected[slot] -= 10;
        }
        assertAlarmsAt(expected, 10, ReceiveBefore.class);
        assertEquals(REMINDER, shadowOf(alarm(12, ReceiveBefore.class).operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void shiftsAndRemindersCarryAcrossMidnight() throws Exception {
        // a zone where isha falls in the last hour of the day
        for (int i = 0; i < 3; i++) {
            int isha = adhanMinutes(method(CalculationMethod.KARACHI, Madhab.HANAFI), LAT, LON)[5];
            int hours = (int) (TimeZone.getDefault().getRawOffset() / 3600000L) + 23 - isha / 60;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
        }
        int[] expected = adhanMinutes(method(CalculationMethod.KARACHI, Madhab.HANAFI), LAT, LON);
        assertEquals(23, expected[5] / 60);
        // The shift moves isha to 1443, which is 00:03 of the next day. Its reminder stays at
        // 1433, which is 23:53 of the current day.
        int shift = 1440 + 3 - expected[5];
        write("minutes.txt", "0,0,0,0," + shift);
        AppRecord.putInt("beforeTurn_azan", 1);
        registerAlarms();

        assertEquals(3, minuteOfDay(alarm(5, Receiver.class).triggerAtTime));
        assertEquals(23 * 60 + 53, minuteOfDay(alarm(15, ReceiveBefore.class).triggerAtTime));
    }

    @Test
    public void settingsChooseTheMethod() {
        CalculationParameters french = CalculationMethod.OTHER.getParameters();
        // This case uses the OTHER parameters with 12-degree fajr and isha angles.
        french.fajrAngle = 12;
        french.ishaAngle = 12;
        // Each row holds the stored madhab value, the stored methodSelected value and the
        // parameters the alarms must follow. With madhab 0, the Hanafi Karachi times apply even
        // when a method is chosen.
        Object[][] cases = {
                {-1, -1, method(CalculationMethod.KARACHI, Madhab.HANAFI)},
                {1, 0, method(CalculationMethod.UMM_AL_QURA, Madhab.SHAFI)},
                {1, 1, method(CalculationMethod.MUSLIM_WORLD_LEAGUE, Madhab.SHAFI)},
                {1, 2, method(CalculationMethod.EGYPTIAN, Madhab.SHAFI)},
                {1, 3, method(CalculationMethod.KARACHI, Madhab.SHAFI)},
                {1, 4, method(CalculationMethod.NORTH_AMERICA, Madhab.SHAFI)},
                {1, 5, french},
                {1, 6, method(CalculationMethod.KUWAIT, Madhab.SHAFI)},
                {1, -1, method(CalculationMethod.EGYPTIAN, Madhab.SHAFI)},
                {0, 5, method(CalculationMethod.KARACHI, Madhab.HANAFI)},
        };
        for (Object[] c : cases) {
            AppRecord.putInt("madhab", (Integer) c[0]);
            AppRecord.putInt("methodSelected", (Integer) c[1]);
            registerAlarms();
            // The loop registers again without clearing, so exactly five alarms means each new
            // registration replaces the alarms with the same request codes instead of adding to
            // them.
            assertEquals(5, alarms().size());
            assertAlarmsAt(adhanMinutes((CalculationParameters) c[2], LAT, LON), 0, Receiver.class);
        }
    }

    private Intent startedBy(ScheduledAlarm alarm) throws Exception {
        // Firing delivers the saved broadcast. Idling runs the receiver, which is expected to
        // start AlarmActivity.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void azanAlarmOpensTheAlarmScreenWithSoundOne() throws Exception {
        registerAlarms();
        Intent started = startedBy(alarm(2, Receiver.class));
        assertEquals("صلاة الظهر ", started.getStringExtra("title"));
        // The receiver passes sound 1 for the azan, while the reminder receiver passes 2.
        assertEquals(1, started.getIntExtra("sound", 0));
    }

    @Test
    public void reminderOpensTheAlarmScreenWithTheTone() throws Exception {
        AppRecord.putInt("beforeTurn_azan", 1);
        registerAlarms();
        Intent started = startedBy(alarm(14, ReceiveBefore.class));
        assertEquals(REMINDER, started.getStringExtra("title"));
        assertEquals(2, started.getIntExtra("sound", 0));
    }

    private ActivityController<AlarmActivity> alarmScreen(int sound, String title) {
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("sound", sound).putExtra("title", title);
        // setup() takes the activity through create, start and resume, so the sound and the dialog
        // already exist when this returns.
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup();
    }

    private void assertPlays(AlarmActivity activity, int raw) throws Exception {
        // The sound is identified by its raw resource id inside an android.resource URI, read from
        // the activity's private mediaPlayer field.
        assertEquals(DataSource.toDataSource("android.resource://app.miroren/" + raw),
                shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getDataSource());
    }

    @Test
    public void alarmScreenPlaysTheChosenSoundShowsTheTitleAndGoesHome() throws Exception {
        ActivityController<AlarmActivity> screen = alarmScreen(1, "صلاة العصر ");
        AlarmActivity azan = screen.get();
        // The screen holds a wake lock while it is shown, and destroy() must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(azan, "mediaPlayer")).getState());
        assertPlays(azan, R.raw.owmawi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog puts a fixed Arabic prefix in front of the title it was given.
        assertEquals("حان الآن موعد صلاة العصر ", ((TextView) dialog.findViewById(R.id.azan_text)).getText().toString());
        dialog.findViewById(R.id.search_calendar_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must start HomeActivity exactly once and finish the alarm screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(azan).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(azan).getNextStartedActivity());
        assertTrue(azan.isFinishing());
        screen.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A stored azan value of 1 switches sound 1 from the default recording to the other one.
        AppRecord.putInt("azan", 1);
        assertPlays(alarmScreen(1, "x").get(), R.raw.makkah);

        AlarmActivity reminder = alarmScreen(2, REMINDER).get();
        assertPlays(reminder, R.raw.tone);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(REMINDER, ((TextView) dialog.findViewById(R.id.azan_text)).getText().toString());
        // Dismissing the dialog, not only pressing its button, also leads home.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootRestoresThePrayerAlarmsOnlyWhenTheAzanIsOn() throws Exception {
        // On boot, the position and the settings come from these files: latitude and longitude on
        // separate lines, then madhab and the azan switch.
        write("gps.txt", "21.4225\n39.8262\n");
        write("madhab.txt", "1");
        write("azan.txt", "0");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the azan switched off, the boot broadcast must schedule nothing.
        assertEquals(0, alarms().size());

        write("azan.txt", "1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, alarms().size());
        // Madhab 1 here gives the same Egyptian and Shafi parameters that the table above expects
        // for madhab 1 with method -1.
        assertAlarmsAt(adhanMinutes(method(CalculationMethod.EGYPTIAN, Madhab.SHAFI), 21.4225, 39.8262), 0, Receiver.class);
    }
}
