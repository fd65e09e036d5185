/*
 * Collects an event title, a date, a time and a repeat choice, appends the title to a per-day text
 * file, and schedules an alarm broadcast to ReceiveEvent that carries the title. onCreate fills
 * the dp fields before any return_px call, sizes the views for a tablet or a phone, bounds the
 * date picker and seeds count_notification.txt if it is absent. doneEvent handles the done button:
 * it rejects an empty title, names the file from the picked day and month, saves through
 * save_event, then builds the alarm time and picks a schedule from the spinner position before
 * finishing.
 */
package app.miroren.ui.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.miroren.R;
import app.miroren.receivers.ReceiveEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddEventActivity extends Activity {
	
	Button done_button;
	EditText event_editText;
	DatePicker datePicker;
	TimePicker timePicker;
	Spinner spinner;
	/**
	 * Set in doneEvent just before save_event runs and read there; it is null until the first
	 * save, so save_event depends on being called after it is assigned.
	 */
	String Filename;
	TextView titleNavigation;
	int count = 0;
	RelativeLayout navigationLayout;
	
	RelativeLayout.LayoutParams paramLayout;
	DisplayMetrics displayMetrics;
	double dpHeight, dpWidth;
	int dpi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		getWindow().getDecorView().clearFocus();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		AssetManager mngr = getAssets();
		Typeface myFont = Typeface.createFromAsset(mngr, "GE_SS_Text_Light.otf");
		
		

		// These metrics have to be read before any return_px call below, because return_px scales
		// from dpWidth, dpHeight and dpi.
		displayMetrics = getResources().getDisplayMetrics();
		dpHeight = (double) displayMetrics.heightPixels / (double) displayMetrics.density;
		dpWidth = (double) displayMetrics.widthPixels / (double) displayMetrics.density;
		dpi = displayMetrics.densityDpi;
		
		spinner = findViewById(R.id.daySpinner);
		done_button = findViewById(R.id.doneButton);
		navigationLayout = findViewById(R.id.navigationView);
		titleNavigation = findViewById(R.id.textOfNavigationView_tablet);
		event_editText = findViewById(R.id.EventNameTextFiled);
		datePicker = findViewById(R.id.datePicker1);
		timePicker = findViewById(R.id.timePicker1);

		titleNavigation.setTypeface(myFont);
		event_editText.setTypeface(myFont);

		// The order of these entries is a contract with doneEvent: position 0 repeats daily, 1
		// weekly, 2 every 30 days, and 3 fires once. Reordering the list changes which schedule is
		// chosen.
		List<String> categories = new ArrayList<String>();
		categories.add("يومي");
		categories.add("اسبوعي");
		categories.add("شهري");
		categories.add("بلا تكرار");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);

		if (getResources().getBoolean(R.bool.isTablet))

		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else

		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		// The tablet path uses smaller percentages for widths and text, because a landscape tablet
		// screen is much wider.
		if (getResources().getBoolean(R.bool.isTablet))

		{
			navigationLayout.getLayoutParams().height = return_px(5.75, false);
			navigationLayout.getLayoutParams().width = return_px(82.8, true);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationLayout
					.getLayoutParams();
			layoutParams.setMargins(0, return_px(12.5, false), 0, 0);
			navigationLayout.setLayoutParams(layoutParams);

			done_button.getLayoutParams().width = return_px(4.6, true);
			done_button.getLayoutParams().height = return_px(6.25, false);

			event_editText.getLayoutParams().width = return_px(23.43, true);
			event_editText.getLayoutParams().height = return_px(7.0, false);

			spinner.getLayoutParams().width = return_px(15.62, true);
			spinner.getLayoutParams().height = return_px(7.5, false);

			paramLayout = (RelativeLayout.LayoutParams) done_button
					.getLayoutParams();
			paramLayout.setMargins(0, 0, return_px(0.78, true), 0);
			done_button.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) event_editText
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(6.25, false), 0, 0);
			event_editText.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) datePicker
					.getLayoutParams();
			// return_px(0.0, ...) always gives 0, so this clears any top margin set in the layout
			// for the picker.
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			datePicker.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) timePicker
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			timePicker.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) spinner
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			spinner.setLayoutParams(paramLayout);

			done_button
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.015 / displayMetrics.density)));

			titleNavigation
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.02 / displayMetrics.density)));

			event_editText
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.014 / displayMetrics.density)));

		} else {
			navigationLayout.getLayoutParams().height = return_px(8.0, false);

			paramLayout = (RelativeLayout.LayoutParams) navigationLayout
					.getLayoutParams();
			// All three margins here are computed from the screen height.
			paramLayout.setMargins(return_px(0.416, false),
					return_px(0.25, false), return_px(0.416, false), 0);
			navigationLayout.setLayoutParams(paramLayout);

			done_button.getLayoutParams().width = return_px(12.5, true);
			done_button.getLayoutParams().height = return_px(6.25, false);

			event_editText.getLayoutParams().width = return_px(62.5, true);
			event_editText.getLayoutParams().height = return_px(7.0, false);

			spinner.getLayoutParams().width = return_px(41.6, true);
			spinner.getLayoutParams().height = return_px(7.5, false);

			paramLayout = (RelativeLayout.LayoutParams) done_button
					.getLayoutParams();
			paramLayout.setMargins(0, 0, return_px(2.04, true), 0);
			done_button.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) event_editText
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(8.0, false), 0, 0);
			event_editText.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) datePicker
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			datePicker.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) timePicker
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			timePicker.setLayoutParams(paramLayout);

			paramLayout = (RelativeLayout.LayoutParams) spinner
					.getLayoutParams();
			paramLayout.setMargins(0, return_px(0.0, false), 0, 0);
			spinner.setLayoutParams(paramLayout);

			done_button
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.052 / displayMetrics.density)));

			titleNavigation
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.083 / displayMetrics.density)));

			event_editText
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(float) (displayMetrics.widthPixels * (0.052 / displayMetrics.density)));

		}

		// The picker spans the current year.
		Calendar calMax = Calendar.getInstance();
		// Calendar months start at 0, so 11 is December; the other fields keep the current date's
		// values.
		calMax.set(Calendar.MONTH, 11);
		calMax.set(Calendar.DAY_OF_MONTH, 31);

		Calendar calMin = Calendar.getInstance();
		calMin.set(Calendar.MONTH, 0);
		// With a lenient Calendar, day 0 resolves to the day before the 1st, so the minimum falls
		// on the last day of the month before January, which is in the previous year.
		calMin.set(Calendar.DAY_OF_MONTH, 0);

		// Hour and minute in both calendars are those of the current moment, since only month
		// and day are set.
		datePicker.setMaxDate(calMax.getTimeInMillis());

		// The maximum is set before the minimum, and both bounds carry the current time of day.
		datePicker.setMinDate(calMin.getTimeInMillis());

		// The counter file is seeded only when absent, so a value already stored by another part
		// of the app is not reset at each launch.
		if (!fileExistance("count_notification.txt")) {
			id_notification();

		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED to the caller and saves nothing.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void doneEvent(View v) {
		// Only an exactly empty title is rejected; whitespace-only text passes and is saved.
		if (event_editText.getEditableText().toString().equals("")) {

			new AlertDialog.Builder(this)
					.setTitle("تنبيه")
					.setMessage("الرجاء ادخال نص المناسبة")
					.setPositiveButton("موافق",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// nothing
								}

							}).show();

		} else {

			// getMonth is zero-based, so 1 is added; for example, 5 March gives "5-3.txt", and the
			// file name has no year, so the same day in any year shares one file.
			Filename = datePicker.getDayOfMonth() + "-"
					+ (datePicker.getMonth() + 1) + ".txt";

			// Saving happens before scheduling, and save_event swallows its own exceptions, so the
			// alarm is still set even if the write fails.
			save_event();

			AlarmManager alarmMgr = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, ReceiveEvent.class);
			intent.putExtra("title", event_editText.getEditableText()
					.toString());
			// The request code is the current time truncated to int, so taps made at different
			// milliseconds create separate PendingIntents instead of replacing an earlier one that
			// has an equal intent.
			PendingIntent broadcast = PendingIntent.getBroadcast(this,
					(int) System.currentTimeMillis(), intent, 0);

			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(System.currentTimeMillis());
			// clear() discards the time just set and zeroes every field, so the seconds and
			// milliseconds are 0 and the alarm targets the start of the chosen minute.
			startCalendar.clear();
			startCalendar.set(Calendar.DAY_OF_MONTH,
					datePicker.getDayOfMonth());
			startCalendar.set(Calendar.MONTH, datePicker.getMonth());
			startCalendar.set(Calendar.YEAR, datePicker.getYear());
			// getCurrentHour returns the 0 to 23 value even when the picker shows 12-hour time.
			startCalendar.set(Calendar.HOUR_OF_DAY,
					timePicker.getCurrentHour().intValue());
			startCalendar.set(Calendar.MINUTE,
					timePicker.getCurrentMinute().intValue());

			Log.e("Date", startCalendar.toString());

			// A time in the past is only logged; scheduling continues with that start time.
			if (startCalendar.getTimeInMillis() < System.currentTimeMillis()) {
				Log.e("Compare Date", "past Time");
			}

			int selectedPossition = spinner.getSelectedItemPosition();
			Log.e("Spinner", "" + selectedPossition);

			if (selectedPossition == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, broadcast);
				} else {
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, broadcast);
				}

			} else if (selectedPossition == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY * 7, broadcast);
				} else {
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY * 7, broadcast);

				}

			} else if (selectedPossition == 2) {
				// Thirty days is a fixed interval, not a calendar month; for example, starting 31
				// January in a non-leap year, the next firing is 2 March.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY * 30, broadcast);
				} else {
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY * 30, broadcast);

				}

			} else {

				// Any position other than 0 to 2 schedules a single alarm, using setExact on
				// KitKat and later and set on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
							startCalendar.getTimeInMillis(), broadcast);
				} else {
					alarmMgr.set(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(),
							broadcast);

				}

			}

			// finish() is called without setResult, so the caller receives the default result.
			finish();
		}
	}

	// Converts a percentage of the screen width or height into pixels.
	public int return_px(double demension_num, boolean width) {

		double px;
		double demension_num_percent;

		double size;
		if (width) {
			size = dpWidth;

		} else {
			size = dpHeight;

		}

		demension_num_percent = demension_num / 100;

		px = demension_num_percent * size;

		// dpi / 160 is the scale factor from dp to px; for example, 7 percent of 640 dp at 320 dpi
		// is 44.8 dp, which becomes 89.6 px and rounds to 90.
		px = px * (dpi / 160.0);

		return (int) Math.round(px);
	}

	public boolean fileExistance(String fname) {
		// getFileStreamPath only resolves the name inside the app's private files directory; it
		// does not create the file.
		File file = getBaseContext().getFileStreamPath(fname);

		return file.exists();
	}

	public void save_event() {
		Log.e("inside", "jdoe");

		try {

			// Both branches open the file with MODE_APPEND. The difference is the separator: the
			// first title is written bare and later ones are prefixed with ";", so two events on
			// one day leave "A;B".
			if (fileExistance(Filename) == false) {

				// new file
				FileOutputStream fOut = openFileOutput(Filename,
						Context.MODE_APPEND);

				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				Log.e("inside no", "jdoe");
				osw.write(event_editText.getEditableText().toString());

				// Closing flushes the writer. If an exception happens before this point, the
				// stream stays open and the error is only printed.
				osw.close();

			} else {
				// old file
				FileOutputStream fOut = openFileOutput(Filename,
						Context.MODE_APPEND);

				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				Log.e("inside yes", "jdoe");

				osw.write(";" + event_editText.getEditableText().toString());

				osw.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void id_notification() {

		try {

			// MODE_PRIVATE overwrites any existing content.
			FileOutputStream fOut = openFileOutput("count_notification.txt", Context.MODE_PRIVATE);

			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write("10");

			osw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
