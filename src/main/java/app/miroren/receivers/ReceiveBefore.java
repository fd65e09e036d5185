/*
 * Turns the reminder broadcast into an AlarmActivity launch, carrying the broadcast's title and
 * sound value 2.
 */
package app.miroren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.miroren.ui.activities.AlarmActivity;

// shows AlarmActivity for the reminder before prayer time
public class ReceiveBefore extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i= new Intent(context, AlarmActivity.class);
        i.putExtra("title",intent.getExtras().getString("title").toString());
        Log.e("Title",intent.getExtras().getString("title").toString());
        i.putExtra("sound",2);
        // Starting an activity from a receiver's context needs NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
