/*
 * Runs the main screen's start-up on each creation. It shows the last saved place, stores a fresh
 * position when one is known, subscribes to the bus, queues the place and version lookups, asks
 * AlarmRegistrar to set the prayer alarms and brings up the battery help. The lookups answer
 * through bus events, which refresh the place text or raise a new-version toast. The buttons open
 * the day page, the Qibla compass with the saved position, and the about screen.
 */
package app.miroren.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.miroren.BatteryOptimizationUtil;
import app.miroren.R;
import app.miroren.config.AppConfig;
import app.miroren.config.AppRecord;
import app.miroren.jobs.AddressJob;
import app.miroren.jobs.GetVersionsJob;
import app.miroren.jobs.base.BaseJob;
import app.miroren.models.CityCountryRsponse;
import app.miroren.models.VersionModel;
import app.miroren.receivers.AlarmRegistrar;
import app.miroren.tools.GPSTracker;
import app.miroren.ui.activities.base.BaseActivity;

import com.birbit.android.jobqueue.JobManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;

/**
 * Main screen: saves the position, starts the place and version lookups, has the prayer alarms
 * scheduled, and opens the day page, the Qibla compass and the about screen.
 */
public class HomeActivity extends BaseActivity {

    @Inject
    JobManager jobManager;

    TextView placeText;

    @Override
    protected int getContentViewId() {
        return R.layout.home;
    }

    @Override
    public void onArabic() {

    }

    @Override
    public void onEnglish() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the jobManager calls below.
        getComponent().inject(this);
        placeText = findViewById(R.id.placeText);
        // Shows the place saved by an earlier run at once; when nothing has been saved, the text
        // is a single space.
        showPlace();

        GPSTracker gps = new GPSTracker(this);
        // Without a fix, the coordinates saved earlier are kept.
        if (gps.canGetLocation()) {
            AppRecord.putDouble(AppRecord.LAT, gps.getLatitude());
            AppRecord.putDouble(AppRecord.LONG, gps.getLongitude());
        }
        // registered before the lookups start, so their answers cannot come first
        EventBus.getDefault().register(this);
        jobManager.addJobInBackground(new AddressJob(BaseJob.UI_HIGH));
        jobManager.addJobInBackground(new GetVersionsJob(BaseJob.BACKGROUND));
        sendBroadcast(new Intent(this, AlarmRegistrar.class));

        // While BATTERY_FLAG is 0, the help is shown outright. After the first start the flag
        // reads 1, and later starts use the other call, which stays quiet once the
        // don't-show-again box is ticked.
        if (AppRecord.getInt(AppRecord.BATTERY_FLAG, 0) == 0) {
            BatteryOptimizationUtil.getBatteryOptimizationDialog(this);
        } else {
            BatteryOptimizationUtil.getAndCheckToShowBatteryOptimizationDialog(this);
        }

        findViewById(R.id.roznamaButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, RoznamaActivity.class));
            }
        });
        findViewById(R.id.qiblaButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, QiblaCompassActivity.class);
                // The coordinates are read at click time, so a position saved after start-up is
                // used; both are 0 when none was ever saved.
                intent.putExtra("lat", AppRecord.getDouble(AppRecord.LAT, 0));
                intent.putExtra("lon", AppRecord.getDouble(AppRecord.LONG, 0));
                startActivity(intent);
            }
        });
        findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AboutActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the bus from delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * AddressJob posts this once the lookup ends, saved or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaceLookedUp(CityCountryRsponse event) {
        showPlace();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersion(VersionModel latest) {
        // The versions are compared as integers, so "10" counts as newer than "9", which a string
        // comparison would not give.
        if (Integer.parseInt(latest.getVersion()) > Integer.parseInt(AppConfig.VERSION)) {
            Toast.makeText(this, R.string.new_version, Toast.LENGTH_LONG).show();
        }
    }

    private void showPlace() {
        placeText.setText(AppRecord.get(AppRecord.CITY, "") + " " + AppRecord.get(AppRecord.COUNTRY, ""));
    }
}
