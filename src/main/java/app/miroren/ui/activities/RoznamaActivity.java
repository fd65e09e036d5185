/*
 * Shows one date at a time, starting today, with the events saved for that day and month. The cal
 * field is the page's single position: the arrow buttons move it by a day and redraw, and the
 * wisdom button passes it on. Any return from the wisdom or add-event screen redraws the same day,
 * so newly added events appear.
 */
package app.miroren.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.miroren.R;
import app.miroren.ui.activities.base.BaseActivity;

import com.birbit.android.jobqueue.JobManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.Calendar;

import javax.inject.Inject;

/**
 * Day page: one date at a time, today first, with the events AddEventActivity saved for it.
 */
public class RoznamaActivity extends BaseActivity {

    private static final int WISDOM_REQUEST = 1;
    private static final int ADD_EVENT_REQUEST = 2;

    @Inject
    JobManager jobManager;

    /**
     * Starts at the current moment. Only its day and month choose the events file, so a saved
     * event shows on that date in every year.
     */
    Calendar cal = Calendar.getInstance();
    TextView dateText, eventsText;

    @Override
    protected int getContentViewId() {
        return R.layout.roznama;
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
        getComponent().inject(this);
        dateText = findViewById(R.id.dateText);
        eventsText = findViewById(R.id.eventsText);

        findViewById(R.id.previousDayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over months and years, so 1 March moved back one day becomes
                // the last day of February.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                showDay();
            }
        });
        findViewById(R.id.nextDayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                showDay();
            }
        });
        findViewById(R.id.wisdomButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoznamaActivity.this, WisdomActivity.class);
                // Calendar is Serializable, so the whole date goes into the extra.
                intent.putExtra("date_cal", cal);
                startActivityForResult(intent, WISDOM_REQUEST);
            }
        });
        findViewById(R.id.addEventButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RoznamaActivity.this, AddEventActivity.class), ADD_EVENT_REQUEST);
            }
        });
        showDay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws for any request code and any result, including a cancelled add-event.
        showDay();
    }

    /**
     * Events live in "<day>-<month>.txt", the name AddEventActivity gives them, split at ';'.
     */
    void showDay() {
        dateText.setText(DateFormat.getDateInstance(DateFormat.FULL).format(cal.getTime()));
        // MONTH counts from 0, hence the +1: 5 May reads "5-5.txt".
        File file = getFileStreamPath(cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + ".txt");
        String events = "";
        try {
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with nothing between them; the saved events are told apart
                    // only by ';'.
                    events += line;
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "a;b" becomes two lines. A missing file leaves the text empty, and a read failure leaves
        // whatever was read before it.
        eventsText.setText(events.replace(';', '\n'));
    }
}
