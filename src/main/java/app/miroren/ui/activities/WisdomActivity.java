/*
 * Shows one day's wisdom text, read from a file in the app's data folder that is named after the
 * day of the year, with a title line above a scrollable body. onCreate sizes and places every view
 * as a percentage of the screen through return_px, sets text sizes from the screen width, and
 * finally loads the file for the Calendar passed in the launching intent. The body's size factor
 * wisdomNormal is shared state that minusFont and plusFont step and reapply. share posts a
 * screenshot of the whole window, and the home button and the back key both finish this screen.
 */
package app.miroren.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.miroren.R;

import github.nisrulz.screenshott.ScreenShott;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;

public class WisdomActivity extends Activity {

    Calendar cal;
    ListView lv;
    DisplayMetrics displayMetrics;
    RelativeLayout navigationView;
    RelativeLayout.LayoutParams paramLayout;
    TextView wisdomTitle, wisdomBody;
    /**
     * Body text factor, where size in sp is widthPixels * wisdomNormal / scaled; it starts equal
     * to the constant used in onCreate, so the first tap moves from the same size the screen
     * opened with.
     */
    double wisdomNormal = 0.04583333;
    double WidthPX, dpWidth, dpHeight;
    LinearLayout fontSizeLayout;
    Button navi_button, minus, plus, share, home;
    String wisdomFolder;
    TextView title;
    int dpi;
    float scaled;
    CheckBox turn_azan;//turn azan
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wisdom);
        // The wisdom files sit in this app's own data folder.
        wisdomFolder = getApplicationInfo().dataDir + "/Tipss-2021";
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        displayMetrics = getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        dpi = displayMetrics.densityDpi;
        // scaledDensity carries the user's font-scale setting and divides the wisdom text sizes
        // below; any value under 1 is replaced by 0.875.
        scaled = displayMetrics.scaledDensity;
        if (scaled < 1)
            scaled = 0.875f;

        // The launching intent must carry a Calendar under "date_cal"; its day of the year picks
        // the file read at the end of onCreate.
        cal = (Calendar) getIntent().getExtras().get("date_cal");
        Typeface face = Typeface.createFromAsset(getAssets(),
                "HKAMAIT MONASABAT.ttf");


        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        minus = findViewById(R.id.minusButton);
        plus = findViewById(R.id.plusButton);
        fontSizeLayout = findViewById(R.id.textFontSizeLayout);
        paramLayout = (RelativeLayout.LayoutParams) fontSizeLayout.getLayoutParams();
        // From here on, the sizes passed to return_px are percentages of the screen, and the
        // boolean picks width (true) or height (false) as the base.
        paramLayout.setMargins(0, return_px(1.25, false), 0, 0);
        fontSizeLayout.setLayoutParams(paramLayout);
        minus.getLayoutParams().width = return_px(8.333333, true);
        minus.getLayoutParams().height = return_px(5, false);
        plus.getLayoutParams().width = return_px(7.3, true);
        plus.getLayoutParams().height = return_px(4.375, false);
        title = findViewById(R.id.textOfNavigationView_tablet);

        navi_button = findViewById(R.id.doneButton);
        navigationView = findViewById(R.id.navigationView);
        // paramLayout is reused for one view after another, so each block must write it back with
        // setLayoutParams before the next getLayoutParams call replaces it.
        paramLayout = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
        paramLayout.setMargins(return_px(0.416, false), return_px(0.25, false), return_px(0.416, false), 0);

        navigationView.setLayoutParams(paramLayout);


        wisdomBody = findViewById(R.id.wisdomBody);
        wisdomTitle = findViewById(R.id.wisdomTitle);
        share = findViewById(R.id.shareWisdom);
        home = findViewById(R.id.homeButton);
        navigationView.getLayoutParams().height = return_px(8, false);
        navi_button.getLayoutParams().width = return_px(12.5, true);
        navi_button.getLayoutParams().height = return_px(6.125, false);
        share.getLayoutParams().width = return_px(6.25, true);
        share.getLayoutParams().height = return_px(3.75, false);
        home.getLayoutParams().width = return_px(6.25, true);
        home.getLayoutParams().height = return_px(3.75, false);
        // The body box is fixed at 62.5% of the width and 61.25% of the height; longer text
        // scrolls inside it.
        wisdomBody.getLayoutParams().width = return_px(62.5, true);
        wisdomBody.getLayoutParams().height = return_px(61.25, false);
        paramLayout = (RelativeLayout.LayoutParams) home.getLayoutParams();
        paramLayout.setMargins(return_px(2.08, true), 0, 0, 0);

        home.setLayoutParams(paramLayout);
        paramLayout = (RelativeLayout.LayoutParams) share.getLayoutParams();
        paramLayout.setMargins(0, 0, return_px(2.08, true), 0);
        share.setLayoutParams(paramLayout);
        paramLayout = (RelativeLayout.LayoutParams) wisdomTitle.getLayoutParams();
        paramLayout.setMargins(0, return_px(10, false), 0, 0);
        wisdomTitle.setLayoutParams(paramLayout);
        paramLayout = (RelativeLayout.LayoutParams) wisdomBody.getLayoutParams();
        paramLayout.setMargins(0, return_px(2.5, false), 0, 0);

        wisdomBody.setLayoutParams(paramLayout);


        // COMPLEX_UNIT_SP multiplies by scaledDensity again, so dividing by scaled makes the two
        // wisdom texts a fixed share of the width in pixels, while the title, divided by density,
        // still grows with the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * ((0.075) / displayMetrics.density)));
        // With a 480 px width and scaled 1.5, the body gets 480 * 0.04583333 / 1.5 ≈ 14.67 sp,
        // which is 22 px.
        wisdomBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * ((0.04583333) / scaled)));
        wisdomTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * ((0.07291684) / scaled)));

        wisdomBody.setTypeface(face);
        wisdomTitle.setTypeface(face);

        // Lets the fixed-height body scroll when the text is longer than its box.
        wisdomBody.setMovementMethod(new ScrollingMovementMethod());

        // DAY_OF_YEAR runs from 1 to 366, so day 34 loads "34.txt".
        getWisdomFile(cal.get(Calendar.DAY_OF_YEAR) + ".txt");
    }


    public void share(View view) {
        // Captures the whole window, buttons included, as a Bitmap.
        Bitmap bitmap = ScreenShott.getInstance().takeScreenShotOfRootView(this.getWindow().getDecorView().getRootView());
        // Stores the screenshot in the shared image store under the name "title" and returns its
        // content URI as a string.
        String saved = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "title", null);
        // null when the image store refused the picture: there is nothing to share.
        if (saved == null) {
            Toast.makeText(this, R.string.error_in_shorten_url, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(saved);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick any app that accepts an image/png stream.
        startActivity(Intent.createChooser(shareIntent, "Share"));

    }

    public void openNavigation(View view) {


    }

    /**
     * Each tap changes the factor by 0.00208333, about 0.67 sp in the 480 px / 1.5 example. Taps
     * down stop before the size reaches zero.
     */
    public void minusFont(View view) {
        // From the start value 0.04583333, 21 taps down reach 0.0020834; after that the test fails
        // and further taps only reapply the same size.
        if (wisdomNormal > 0.00208333 * 2)
            wisdomNormal -= 0.00208333;
        wisdomBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (wisdomNormal / scaled)));
    }

    public void plusFont(View view) {
        // No upper limit is checked; the size is recomputed with the same formula as in minusFont,
        // so the two stay in step.
        wisdomNormal += 0.00208333;
        wisdomBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (wisdomNormal / scaled)));
    }


    /**
     * Converts a percentage of the screen to pixels, going through dp first. For example, a 480 px
     * width at density 1.5 gives dpWidth 320, so return_px(12.5, true) gives 40 dp, and at 240 dpi
     * that becomes 60 px.
     */
    public int return_px(double num, boolean width) {
        double dp;
        if (width)
            dp = dpWidth * num / 100;
        else
            dp = dpHeight * num / 100;

        // dpi / 160.0 is the dp-to-pixel factor; Math.round gives the nearest whole pixel.
        return (int) Math.round(dp * (dpi / 160.0));
    }

    public void goToHome(View view) {
        // Opens HomeActivity and finishes this screen, so pressing back from home does not come
        // back here.
        Intent i = new Intent(WisdomActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Hands RESULT_CANCELED to a caller that started this screen for a result, then closes
        // without calling super.
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * The argument is a file name inside wisdomFolder. The first line becomes the title, and every
     * later line is appended with its own "\n", so the lines a and b give the body "a\nb\n". A
     * missing file leaves both views unchanged, and an empty file sets both to empty. Read errors
     * are printed and swallowed.
     */
    public void getWisdomFile(String day) {
        try {
            File f = new File(wisdomFolder, day);
            if (f.exists()) {

                BufferedReader br = new BufferedReader(new FileReader(f));
                String line;
                int counter = 0;
                String title = "", body = "";
                while ((line = br.readLine()) != null) {
                    // counter only goes from 0 to 1, marking that the title line has been taken.
                    if (counter == 0) {
                        counter++;
                        title = line;
                    } else {
                        body += line;
                        body += "\n";
                    }

                }
                br.close();
                wisdomTitle.setText(title);
                wisdomBody.setText(body);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
