package app.miroren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.miroren.ui.activities.AlarmActivity;

// shows AlarmActivity with the azan (sound 1) and the prayer's title at prayer time
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AlarmActivity.class);
        i.putExtras(intent);
        i.putExtra("sound", 1);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
