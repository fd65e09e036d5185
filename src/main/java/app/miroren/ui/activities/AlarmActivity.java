/*
 * Plays an alarm sound chosen from the launching intent and shows a transparent dialog with its
 * title over the lock screen, turning the screen on. The dialog can be closed by its button, by a
 * 40-second timer or by being cancelled, and each of these runs one dismiss listener. That
 * listener stops the sound, opens HomeActivity and finishes. onCreate fills the player, timer and
 * wake lock fields, and onDestroy null-checks each of them before releasing it.
 */
package app.miroren.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.miroren.R;
import app.miroren.config.AppRecord;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends Activity {

    Context context;
    MediaPlayer mediaPlayer;
    Timer timer;
    PowerManager.WakeLock wakeLock;
    /**
     * A value of 1 selects an azan recording and the announcement wording; any other value plays
     * R.raw.tone and shows the title alone.
     */
    int sound;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm);

        // full screen, shown over the lock screen and turning the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        context = this;
        // getExtras() must be non-null here, or this line throws; a missing "sound" int reads as
        // 0, which picks the plain tone.
        sound = getIntent().getExtras().getInt("sound");

        if (sound == 1) {
            // With sound 1, an AZAN record of 0 picks owmawi and any other value picks makkah.
            if (AppRecord.getInt(AppRecord.AZAN, 0) == 0)
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.owmawi);
            else
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.makkah);
        } else {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tone);
        }
        // No looping is set, so the recording plays through once unless a key press or dismissal
        // stops it earlier.
        mediaPlayer.start();

        final Dialog dialog = new Dialog(this);
        final String title = getIntent().getExtras().getString("title");

        // This changes the process-wide default locale to the one in the resource configuration,
        // which affects later locale-sensitive formatting anywhere in the app.
        Locale.setDefault(getResources().getConfiguration().locale);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.azan);
        TextView azanText = dialog.findViewById(R.id.azan_text);

        // For the azan, an Arabic announcement phrase is placed before the prayer title; other
        // alarms show the title unchanged.
        if (sound == 1)
            azanText.setText("حان الآن موعد " + title);
        else
            azanText.setText(title);

        // The view with id search_calendar_view in the azan layout serves as the OK button.
        Button ok = dialog.findViewById(R.id.search_calendar_view);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dismiss listener below stops the sound and goes home.
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ok.setTypeface(Typeface.createFromAsset(getAssets(), "GE_SS_Text_Light.otf"));

        // Every way of closing the dialog ends here: the button, the timer, back or a touch
        // outside it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mediaPlayer.stop();
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
        // The Timer is kept in a field so that onDestroy can cancel the pending task; otherwise
        // the task would still run 40 s after start.
        timer = new Timer();
        // close the alarm automatically after 40 seconds
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    dialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 40000);

        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A full wake lock that also wakes the device, so the alarm is visible; released in
            // onDestroy. Any failure to get it is ignored.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            // It is acquired with no timeout, so it stays held until onDestroy. If newWakeLock
            // throws, wakeLock stays null and onDestroy skips it.
            wakeLock.acquire();
        } catch (Exception e) {

        }
    }

    /**
     * Every key event delivered to the activity stops playback and is consumed. A stop() that
     * throws is ignored, and true is returned either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            mediaPlayer.stop();
            return true;

        } catch (Exception e) {

        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling drops the auto-close task when the activity ends before the 40 s have passed.
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The isHeld check skips release() when acquire() was never reached.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Stops playback only if it is still playing, then frees the player.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
