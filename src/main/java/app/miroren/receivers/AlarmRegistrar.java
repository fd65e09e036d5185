/*
 * Reschedules the daily prayer alarms each time a broadcast reaches this receiver. cancelAzan
 * clears the earlier alarms. read_minutes loads per-prayer minute offsets into currentMinutes, and
 * getLat_long fills lat and lon. setAzan then computes today's times with a method chosen from
 * AppRecord. It sets one exact wake-up alarm to Receiver per prayer slot, and an optional alarm
 * ten minutes earlier to ReceiveBefore. The request codes i and 10+i tie the cancel and set calls
 * together.
 */
package app.miroren.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.miroren.config.AppRecord;
import app.miroren.tools.GPSTracker;
import app.miroren.tools.prayer.Method;
import app.miroren.tools.prayer.PrayerTimeCalc;
import app.miroren.tools.prayer.PrayerTimes;
import app.miroren.tools.prayer.astro.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AlarmRegistrar extends BroadcastReceiver
{

    /**
     * Holds the times from the last setAzan run, read by slot 0–5.
     */
    PrayerTimes prayerTimes;
    /**
     * Stays 0.0 when GPS gives no fix on a fresh instance, so the times are then computed for
     * latitude 0, longitude 0.
     */
    double lat=0.0;
    double lon=0.0;
    /**
     * Five offsets for the five scheduled slots: index 0 pairs with slot 0, and index k with slot
     * k+1 for slots 2–5.
     */
    int [] currentMinutes=new int [5];
    /**
     * Indexed by the same slot as the prayer times; slot 1 is empty and every loop here skips it.
     */
    String [] prayName={"صلاة الفجر ","","صلاة الظهر ","صلاة العصر ","صلاة المغرب "," صلاة العشاء"};
    /**
     * AlarmManager matches a PendingIntent by component and request code, not by extras, so these
     * rebuilt intents cancel the alarms that setAzan set with codes i and 10+i.
     */
    public  void cancelAzan(Context c) {

        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 6; i++) {
            if(i != 1) {
                Intent intent = new Intent(c, Receiver.class);
                intent.putExtra("SOURCE", "com.ha.alarm");
                intent.putExtra("title", prayName[i]);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(c, i, intent, 0);
                am.cancel(pendingIntent);


                Intent intent2 = new Intent(c, ReceiveBefore.class);
                intent2.putExtra("title", "باقي 10 دقائق لموعد الصلاة");
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, 10 + i, intent2, 0);
                am.cancel(pendingIntent2);
            }
        }
    }
    public void setAzan(Context c)
    {
        // Offsets and location must be loaded before the Location object is built below, so these
        // two calls must stay ahead of it.
        cancelAzan(c);
        read_minutes(c);
        getLat_long(c);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        ArrayList<PendingIntent> intentArray=new ArrayList<>();

        Calendar date = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        // The offset at the current instant includes daylight saving, in hours with their
        // fraction, so +5:30 gives 5.5.
        long milliDiff = tz.getOffset(date.getTime().getTime());
        double timeZone = milliDiff / (1000.0 * 60 * 60);
        Location location = new Location(lat, lon, timeZone, 0);
        PrayerTimeCalc c1 = null;
        // With madhab 1, methodSelected picks the method; any value other than 0–6 takes
        // EGYPT_SURVEY, as the boot restore does for madhab 1.
        if (AppRecord.getInt(AppRecord.MADHAB,-1)==1)
        {
            switch (AppRecord.getInt(AppRecord.METHOD,-1)) {
                case 0:
                    c1 = new PrayerTimeCalc(location, Method.UMM_ALQURRA);
                    break;
                case 1:
                    c1 = new PrayerTimeCalc(location,Method.MUSLIM_LEAGUE);
                    break;
                case 2:
                default:
                    c1 = new PrayerTimeCalc(location, Method.EGYPT_SURVEY);
                    break;
                case 3:
                    c1 = new PrayerTimeCalc(location,Method.KARACHI_SHAF);
                    break;
                case 4:
                    c1 = new PrayerTimeCalc(location, Method.NORTH_AMERICA);
                    break;
                case 5:
                    c1 = new PrayerTimeCalc(location, Method.FRENCH);
                    break;
                case 6:
                    c1 = new PrayerTimeCalc(location, Method.KEWAIT);
                    break;
            }
        }
        else
            c1 = new PrayerTimeCalc(location, Method.KARACHI_HANAF);

        prayerTimes = c1.getPrayerTimes(date.getTime());
        for (int i = 0; i < 6; i++) {
            if(i!=1)
            {   int index=0;
                if(i>1)
                    index=i-1;
                else
                    index=i;
                int hour = prayerTimes.get(i).getHour();
                int minute = prayerTimes.get(i).getMinute() ;
                //get current minutes and add it with the saved minutes..
                int newMinutes=minute+currentMinutes[index];

                // Worked carries: 12:55 +5 gives 60, so 13:00; 23:58 +2 gives 00:00; 12:55 +10
                // gives 65, so 13:05; 05:03 -5 gives -2, so 04:58; 00:02 -5 wraps to 23:57.
                if(newMinutes==60){
                    hour++;
                    if (hour == 24)
                    {
                        hour = 0;
                        newMinutes=0;
                    }else
                        newMinutes=0;
                }
                else if( newMinutes>60){
                    newMinutes-=60;
                    hour++;
                    if (hour == 24)
                        hour = 0;
                }else if(newMinutes<0){
                    newMinutes+=60;
                    hour--;
                    if(hour==-1)
                        hour=23;
                }

                Intent intent = new Intent(c, Receiver.class);
                intent.putExtra("title", prayName[i]);
                intent.putExtra("SOURCE", "com.ha.alarm");
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent,
                // and request code i keeps a single alarm per slot.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(c, i, intent,   PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar c2 = Calendar.getInstance();
                c2.set(Calendar.HOUR_OF_DAY, hour);
                c2.set(Calendar.MINUTE, newMinutes);
                c2.set(Calendar.MILLISECOND, 0);
                c2.set(Calendar.SECOND, 0);

                // A time already past today moves to the same clock time tomorrow; at 20:00, a
                // 04:30 slot fires the next morning.
                if (c2.getTimeInMillis() < System.currentTimeMillis()) {
                    c2.add(Calendar.DAY_OF_MONTH, 1);

                }
                int v = Build.VERSION.SDK_INT;
                // API 23+ uses setExactAndAllowWhileIdle so the alarm fires during Doze, API 19–22
                // uses setExact, and older releases treat set as exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c2.getTimeInMillis(), pendingIntent);
                } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, c2.getTimeInMillis(), pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, c2.getTimeInMillis(), pendingIntent);
                }
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " +hour+" > "+newMinutes+ " > ");
                Log.e("msg", c2.toString());
                intentArray.add(pendingIntent);

                // reminder 10 minutes before the prayer
                if (AppRecord.getInt(AppRecord.BEFORE_AZAN, 0) == 1) {
                    Log.e("In Befoooooooooooooore","");
                    // newMinutes is already 0–59 here, so subtracting 10 can only need the
                    // negative branch: 13:05 gives 12:55, and 00:04 gives -6, which wraps to
                    // 23:54.
                    newMinutes-=10;
                    if(newMinutes==60){
                        hour++;
                        if (hour == 24)
                        {
                            hour = 0;
                            newMinutes=0;
                        }else
                            newMinutes=0;
                    }
                    else if( newMinutes>60){
                        newMinutes-=60;
                        hour++;
                        if (hour == 24)
                            hour = 0;
                    }else if(newMinutes<0){
                        newMinutes+=60;
                        hour--;
                        if(hour==-1)
                            hour=23;
                    }

                    Intent intent2 = new Intent(c, ReceiveBefore.class);
                    intent2.putExtra("title", "باقي 10 دقائق لموعد الصلاة");
                    // Request code i+10 matches cancelAzan's 10+i. With flags 0, an existing
                    // matching PendingIntent is reused as it is.
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, i + 10, intent2, 0);
                    Calendar c3 = Calendar.getInstance();


                    c3.set(Calendar.HOUR_OF_DAY, hour);
                    c3.set(Calendar.MINUTE, newMinutes);
                    // Rolls the reminder to tomorrow when its time has passed, the same way as the
                    // main alarm.
                    if (c3.getTimeInMillis() < System.currentTimeMillis()) {
                        c3.add(Calendar.DAY_OF_MONTH, 1);

                    }
                    if (v < Build.VERSION_CODES.KITKAT) {
                        am.set(AlarmManager.RTC_WAKEUP, c3.getTimeInMillis(), pendingIntent2);
                    } else if (v < Build.VERSION_CODES.M) {
                        am.setExact(AlarmManager.RTC_WAKEUP, c3.getTimeInMillis(), pendingIntent2);
                    } else {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c3.getTimeInMillis(), pendingIntent2);
                    }
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " +c2.toString());
                    intentArray.add(pendingIntent2);

                }
            }

        }
    }
    //********************************* read_minutes FromFile *********************************
    public void read_minutes(Context c)
    {

        // Every line is read but only the last one is kept, and it is split on commas. A line
        // "5,-3,0,2,10" gives slot 0 +5 minutes and slot 2 -3 minutes. A missing file, an empty
        // file, fewer than five fields or a non-integer throws into the catch. Fields parsed
        // before the failure keep their new values, and the rest keep their earlier ones, which
        // are 0 on a fresh instance.
        try {
            File yourFile = new File(c.getFileStreamPath("minutes.txt").getPath());
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String[] splittedLine = new String[5];
            String line;
            while ((line = br.readLine()) != null) {
                splittedLine = line.split(",");
            }
            br.close();
            for(int i=0;i<5;i++){
                currentMinutes[i]=Integer.parseInt(splittedLine[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /******************************************** getLat_long ********************************************/
    public void getLat_long(Context c) {
        // lat and lon change only when a location is available; otherwise the earlier values stay.
        GPSTracker gps  = new GPSTracker(c);
        if (gps.canGetLocation()) {

            lat = gps.getLatitude();
            lon = gps.getLongitude();

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedules for every broadcast, whatever its action.
        setAzan(context);
    }

    private static void refreshAlarms(Context c) {
    }


}
