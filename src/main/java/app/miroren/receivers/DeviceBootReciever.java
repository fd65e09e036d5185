/*
 * Restores the main prayer alarms on BOOT_COMPLETED from files in the app's private storage. Each
 * step calls the next: read_turnAzan, fileExistance for gps.txt, read_from_file, read_madhab,
 * getPrayTimes, setAzan. A failure at any step ends the chain. Field c must be set first because
 * every helper uses it. Only the Receiver alarms are set, with request codes 0 and 2–5, without
 * minute offsets or reminders.
 */
package app.miroren.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.miroren.tools.prayer.Method;
import app.miroren.tools.prayer.PrayerTimeCalc;
import app.miroren.tools.prayer.PrayerTimes;
import app.miroren.tools.prayer.astro.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceBootReciever extends BroadcastReceiver {
    String[] prayName = {"صلاة الفجر ", "", "صلاة الظهر ", "صلاة العصر ", "صلاة المغرب ", " صلاة العشاء"};
    PrayerTimes prayerTimes;
    Double lat, lon;
    int madhab;
    Context c;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            c = context;
            // Returns -1 when azan.txt is missing or unreadable, so alarms are restored only when
            // the file's last parsed line is 1.
            int check = read_turnAzan();
            if (check == 1) {
                boolean checkFile = fileExistance("gps.txt");
                if (checkFile)
                    read_from_file();
            }
        }
    }

    public boolean fileExistance(String fname) {
        File file = c.getFileStreamPath(fname);
        return file.exists();
    }

    public void read_from_file() {
        try {
            File yourFile = new File(c.getFileStreamPath("gps.txt").getPath());
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;
            int count = 0;
            // The first line sets latitude, and each later line overwrites longitude, so the last
            // line wins. With one line, lon stays null and unboxing it in getPrayTimes throws,
            // which read_madhab's catch absorbs.
            while ((line = br.readLine()) != null) {
                if (count == 0) {
                    lat = Double.parseDouble(line);
                    count++;
                } else
                    lon = Double.parseDouble(line);
            }
            br.close();
            read_madhab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int read_turnAzan() {
        int check = -1;
        try {
            File yourFile = new File(c.getFileStreamPath("azan.txt").getPath());
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;
            while ((line = br.readLine()) != null) {

                // The last parsable line decides; a parse error stops the loop and keeps the
                // earlier value.
                check = Integer.parseInt(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    public void getPrayTimes() {
        Date date = new Date();
        TimeZone tz = TimeZone.getDefault();
        long milliDiff = tz.getOffset(date.getTime());
        double timeZone = milliDiff / (1000.0 * 60 * 60);
        Location location = new Location(lat, lon, timeZone, 0);

        PrayerTimeCalc c1 = null;
        // madhab 1 picks EGYPT_SURVEY. Any other value, including 0 when madhab.txt is empty,
        // picks KARACHI_HANAF. A missing madhab.txt throws before this point, so no alarms are
        // set.
        if (madhab == 1)
            c1 = new PrayerTimeCalc(location, Method.EGYPT_SURVEY);
        else
            c1 = new PrayerTimeCalc(location, Method.KARACHI_HANAF);

        prayerTimes = c1.getPrayerTimes(date);
        setAzan();
    }

    public void setAzan() {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        ArrayList<PendingIntent> intentArray = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (i != 1) {
                Intent intent = new Intent(c, Receiver.class);
                intent.putExtra("title", prayName[i]);
                intent.putExtra("SOURCE", "com.ha.alarm");
                // Request code i matches AlarmRegistrar's main alarms. With flags 0, an existing
                // PendingIntent is reused with its old extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(c, i, intent, 0);
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, prayerTimes.get(i).getHour());
                alarmTime.set(Calendar.MINUTE, prayerTimes.get(i).getMinute());
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
                // A passed time moves to tomorrow, so after Isha every slot fires the next day.
                if (alarmTime.getTimeInMillis() < System.currentTimeMillis()) {
                    alarmTime.add(Calendar.DAY_OF_MONTH, 1);

                }
                int v = Build.VERSION.SDK_INT;
                if (v < Build.VERSION_CODES.KITKAT) {
                    am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                } else if (v < Build.VERSION_CODES.M)
                    am.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                else
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                intentArray.add(pendingIntent);
            }
        }
    }

    public void read_madhab() {
        try {
            File yourFile = new File(c.getFileStreamPath("madhab.txt").getPath());
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;
            while ((line = br.readLine()) != null)
                madhab = Integer.parseInt(line);

            br.close();
            getPrayTimes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
