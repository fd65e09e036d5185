/*
 * Drives the add-event screen, the event alarm, the day page and the wisdom screen under
 * Robolectric. Each test checks what these screens leave behind: files in the app's storage,
 * alarms in the shadow AlarmManager, notifications, started intents and view text. The helpers
 * fill in forms, read and write files and fire alarms, so each test states just the outcome.
 */
package app.miroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.miroren.receivers.ReceiveEvent;
import app.miroren.ui.activities.AddEventActivity;
import app.miroren.ui.activities.AlarmActivity;
import app.miroren.ui.activities.HomeActivity;
import app.miroren.ui.activities.RoznamaActivity;
import app.miroren.ui.activities.WisdomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 10 to 13: adding an event, the event alarm, the day page and the wisdom of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class DayPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sounds() {
        // Every media source plays as a 1000 ms clip that is ready at once, so the alarm tone can
        // reach the started state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private String read(String file) throws Exception {
        // Files saved by the app are read back from getFileStreamPath as UTF-8, the form in which
        // the expected Arabic strings are compared.
        return new String(Files.readAllBytes(app.getFileStreamPath(file).toPath()), "UTF-8");
    }

    private void write(File file, String text) throws Exception {
        // Creates any missing folders first, which the wisdom file under the data folder needs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private List<ScheduledAlarm> alarms() {
        // Every alarm the app has set so far, read from the shadow AlarmManager.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Taken once, so every event date falls in the current year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** Fills in and saves an event on 5 May of this year at 09:30 with the given repeat. */
    private AddEventActivity addEvent(String name, int repeat) {
        // DatePicker months count from 0, so 4 is May, which matches the "5-5.txt" file name.
        AddEventActivity activity = Robolectric.setupActivity(AddEventActivity.class);
        ((EditText) activity.findViewById(R.id.EventNameTextFiled)).setText(name);
        ((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(YEAR, 4, 5);
        TimePicker time = activity.findViewById(R.id.timePicker1);
        time.setHour(9);
        time.setMinute(30);
        ((Spinner) activity.findViewById(R.id.daySpinner)).setSelection(repeat);
        // Spinner positions 0 to 3 choose the repeat that spinnerChoosesTheRepeat maps to
        // intervals.
        activity.findViewById(R.id.doneButton).performClick();
        return activity;
    }

    @Test
    public void emptyNameAlertsAndANameIsSavedWithItsAlarm() throws Exception {
        // An empty name must stop the save: an alert is shown, the screen stays open, and no file
        // or alarm is made.
        AddEventActivity empty = addEvent("", 0);
        assertEquals("الرجاء ادخال نص المناسبة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(empty.isFinishing());
        assertFalse(app.getFileStreamPath("5-5.txt").exists());
        assertTrue(alarms().isEmpty());

        assertTrue(addEvent("زيارة", 0).isFinishing());
        addEvent("عيد", 3);
        // Both names land in the same day's file, joined by ';' in the order they were saved.
        assertEquals("زيارة;عيد", read("5-5.txt"));

        Calendar at = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so the expected time is exactly
        // 09:30:00.000 on 5 May.
        at.clear();
        at.set(YEAR, 4, 5, 9, 30);
        // One alarm per saved event, each set for the event's time and each aimed at ReceiveEvent.
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
            assertEquals(ReceiveEvent.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void spinnerChoosesTheRepeat() {
        // Repeat 0 is daily, 1 weekly, 2 every 30 days, and 3 a single alarm with no interval.
        long[] intervals = {AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 30, 0};
        for (int repeat = 0; repeat < 4; repeat++) {
            addEvent("e" + repeat, repeat);
            String title = "e" + repeat;
            // Alarms are matched by their title extra, because each saved event adds one more
            // alarm.
            ScheduledAlarm alarm = alarms().stream()
                    .filter(a -> title.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title"))).findFirst().get();
            assertEquals(intervals[repeat], alarm.interval);
        }
    }

    private Intent fireEventAlarm() {
        addEvent("موعد", 3);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarms().get(0));
        // Idling the main looper lets the receiver finish before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eventAlarmPostsAFullScreenNotificationThatOpensTheAlarmScreen() {
        // With the test's default SDK, no activity is started directly; the alarm screen is
        // reached only through the notification's full-screen intent.
        assertEquals(null, fireEventAlarm());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(ReceiveEvent.TAG_NOTIFICATION, ReceiveEvent.NOTIFICATION_ID);
        // a full-screen intent needs a high-importance channel
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("miroren_channel").getImportance());
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        // and the tone plays
        ReceiveEvent receiver = new ReceiveEvent();
        receiver.onReceive(app, new Intent(app, ReceiveEvent.class).putExtra("title", "موعد"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) ReflectionHelpers.getField(receiver, "m")).getState());
        Intent opens = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("موعد", opens.getStringExtra("title"));
        // Sound 2 marks the event tone, as against the 1 that Receiver sets for prayer times.
        assertEquals(2, opens.getIntExtra("sound", 0));
    }

    @Test
    public void eventAlarmOpensTheAlarmScreenOnOlderPhones() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 is set only while the alarm fires, and is restored in finally so later tests see
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Intent opens;
        try {
            opens = fireEventAlarm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(AlarmActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("موعد", opens.getStringExtra("title"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String fileOf(Calendar day) {
        // Follows the same naming rule as RoznamaActivity: 3 January gives "3-1.txt".
        return day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + ".txt";
    }

    @Test
    public void dayPageShowsADayWithItsEventsAndOpensWisdomAndAddEvent() throws Exception {
        Calendar day = Calendar.getInstance();
        write(app.getFileStreamPath(fileOf(day)), "زيارة;عيد");
        RoznamaActivity page = Robolectric.setupActivity(RoznamaActivity.class);
        // The page opens on today, in the full date format of the default locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime()), text(page, R.id.dateText));
        assertEquals("زيارة\nعيد", text(page, R.id.eventsText));

        day.add(Calendar.DAY_OF_MONTH, 1);
        page.findViewById(R.id.nextDayButton).performClick();
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime()), text(page, R.id.dateText));
        // Tomorrow has no file, so the events text is empty.
        assertEquals("", text(page, R.id.eventsText));
        page.findViewById(R.id.previousDayButton).performClick();
        page.findViewById(R.id.previousDayButton).performClick();
        // Two steps back from tomorrow is yesterday, and the wisdom intent must carry that day.
        day.add(Calendar.DAY_OF_MONTH, -2);

        page.findViewById(R.id.wisdomButton).performClick();
        Intent wisdom = shadowOf(page).getNextStartedActivity();
        assertEquals(WisdomActivity.class.getName(), wisdom.getComponent().getClassName());
        // Only the day of the year is compared, so the time within the day does not matter.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), ((Calendar) wisdom.getSerializableExtra("date_cal")).get(Calendar.DAY_OF_YEAR));

        page.findViewById(R.id.addEventButton).performClick();
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), add.getComponent().getClassName());
        write(app.getFileStreamPath(fileOf(day)), "ولادة");
        // A cancelled result still redraws, so the file written in the meantime appears.
        shadowOf(page).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals("ولادة", text(page, R.id.eventsText));
    }

    private WisdomActivity wisdom(Calendar day) {
        Intent intent = new Intent(app, WisdomActivity.class).putExtra("date_cal", day);
        return Robolectric.buildActivity(WisdomActivity.class, intent).setup().get();
    }

    @Test
    public void wisdomShowsTheDaysFileChangesTheFontSharesAndGoesHome() throws Exception {
        Calendar day = Calendar.getInstance();
        // A fixed day, so the wisdom file it maps to is known in advance.
        day.set(2026, 1, 14);
        write(new File(app.getApplicationInfo().dataDir, "Tipss-2021/45.txt"), "الصبر\nمفتاح\nالفرج");
        WisdomActivity activity = wisdom(day);
        TextView body = activity.findViewById(R.id.wisdomBody);
        // The first line becomes the title and the remaining lines the body, each followed by a
        // newline.
        assertEquals("الصبر", text(activity, R.id.wisdomTitle));
        assertEquals("مفتاح\nالفرج\n", body.getText().toString());

        // The body size must rise after one plus and fall below the starting size after two minus.
        float size = body.getTextSize();
        activity.findViewById(R.id.plusButton).performClick();
        assertTrue(body.getTextSize() > size);
        activity.findViewById(R.id.minusButton).performClick();
        activity.findViewById(R.id.minusButton).performClick();
        assertTrue(body.getTextSize() < size);

        activity.findViewById(R.id.shareWisdom).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share is a PNG picture passed as a stream and sent through a chooser.
        assertEquals("image/png", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        activity.findViewById(R.id.homeButton).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home opens HomeActivity and closes this screen.
        assertTrue(activity.isFinishing());

        day.add(Calendar.DAY_OF_MONTH, 1);
        // The next day has no file, so the title is empty.
        assertEquals("", text(wisdom(day), R.id.wisdomTitle));
    }

    @Test
    public void shareTellsOfAPictureTheImageStoreRefused() {
        // Writing to the first image entry throws, so saving the picture fails.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
                    throw new IllegalStateException("storage full");
                });
        WisdomActivity activity = wisdom(Calendar.getInstance());
        activity.findViewById(R.id.shareWisdom).performClick();
        // A failed save starts no share and shows an error toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("حدث خطأ", ShadowToast.getTextOfLatestToast());
    }
}
