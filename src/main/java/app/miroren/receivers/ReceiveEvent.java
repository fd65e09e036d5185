/*
 * Handles an alarm broadcast that carries a "title" extra. On API 29 and up, activities cannot
 * simply be started from the background. There it plays R.raw.tone and posts a high-priority
 * full-screen notification whose PendingIntent opens AlarmActivity. On API 28 and below it starts
 * AlarmActivity directly. Both paths pass the title and sound value 2.
 */
package app.miroren.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.miroren.R;
import app.miroren.ui.activities.AlarmActivity;

public class ReceiveEvent extends BroadcastReceiver {

    /**
     * Holds the latest player; the completion listener releases it.
     */
    MediaPlayer m;
    public static final String TAG_NOTIFICATION = "NOTIFICATION_MESSAGE";
    /**
     * Tag and id are fixed, so each new notification replaces the one before it.
     */
    public static final int NOTIFICATION_ID = 111111;
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        // Greater than P means API 29 and above.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P  )
            startActivityNotification(context,NOTIFICATION_ID,context.getResources().getString(R.string.app_name),context.getResources().getString(R.string.app_name),intent);
        else  {
            Intent i = new Intent(context, AlarmActivity.class);
            i.putExtra("title", intent.getExtras().getString("title").toString());
            Log.e("Title", intent.getExtras().getString("title").toString());
            i.putExtra("sound", 2);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
    public void startActivityNotification(final Context context,int notificationId, String title, String message,
                                          final Intent intent) {
        m = MediaPlayer.create(context, R.raw.tone);
        // create() hands the player back already prepared, so it starts right away.
        m.start();
        // Releases the player once the one-shot tone ends.
        m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, AlarmActivity.class);
        i.putExtra("title", intent.getExtras().getString("title").toString());

        Log.e("Title", intent.getExtras().getString("title").toString());
        i.putExtra("sound", 2);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the activity before it
        // starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with UPDATE_CURRENT makes each call overwrite the extras of the previous
        // PendingIntent, so the newest title wins.
        PendingIntent pi = PendingIntent.getActivity(context,
                0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;
        // CATEGORY_CALL and PRIORITY_HIGH make the notification show as heads-up before API 26,
        // where channels do not exist.
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getExtras().getString("title").toString())
                .setContentText("")
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setFullScreenIntent(pi, true)
                .setContentIntent(pi)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The full-screen intent opens the alarm screen only on a high-importance channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), "Activity Opening Notification", importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The channel is silent because the tone comes from the MediaPlayer above.
            notificationChannel.setSound(null,null);
            notificationChannel.setDescription("Activity opening notification");
            mBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));
            // Creating an existing channel id again is allowed, but it does not change that
            // channel's importance or sound.
            notificationManager.createNotificationChannel(notificationChannel);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            notificationManager
                .notify(TAG_NOTIFICATION, notificationId, mBuilder.build());
    }

}
