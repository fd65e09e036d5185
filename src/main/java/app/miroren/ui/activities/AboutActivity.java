/*
 * Shows an about screen with a styled description, an underlined email line, a contact button and
 * a social-page button, and sizes every view from screen percentages when it is created. onCreate
 * stores the display metrics in the dp and dpi fields first, because return_px reads those fields
 * for every width, height and margin it computes afterwards. One boolean resource picks the tablet
 * path, which locks landscape and uses one set of percentages, or the phone path, which locks
 * portrait and uses another. contactUS and fbClick take a View, so they can act as click handlers,
 * and fbClick relies on the static newFacebookIntent to choose between an app deep link and the
 * plain web address.
 */
package app.miroren.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.miroren.R;

public class AboutActivity extends Activity {

    int count = 0;
    Context context;

    Button contact_btn;

    TextView about_tx, title;
    RelativeLayout footer;
    RelativeLayout navigationView, mainLayout;
    RelativeLayout.LayoutParams paramLayout;
    DisplayMetrics displayMetrics;
    /**
     * Screen size in density-independent units, filled in onCreate; they stay 0 until then, so any
     * return_px call made earlier would return 0.
     */
    double dpHeight, dpWidth;
    int dpi;
    Button fb_btn, emailText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getWindow().getDecorView().clearFocus();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        displayMetrics = getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp; for example, 1920 px tall at density 3.0 gives 640
        // dp.
        dpHeight = (double) displayMetrics.heightPixels / (double) displayMetrics.density;
        Log.e("dpHeight befor", "" + dpHeight);
        Log.e("dpHeight after", "" + dpHeight);
        dpWidth = (double) displayMetrics.widthPixels / (double) displayMetrics.density;
        dpi = displayMetrics.densityDpi;


        navigationView = findViewById(R.id.navigationView);
        title = findViewById(R.id.textOfNavigationView_tablet);


        AssetManager mngr = getAssets();
        // The typeface is loaded from the app's assets and is applied only to the description
        // text.
        Typeface myFont = Typeface.createFromAsset(mngr, "Mohamad_Raddawi.ttf");



        // The tablet flag is read again further down to choose sizes, so the orientation lock and
        // the sizing always follow the same branch.
        if (getResources().getBoolean(R.bool.isTablet))

        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        contact_btn = findViewById(R.id.contact_btn);
        emailText = findViewById(R.id.emailText);
        String mailparts = "مراسلتنا على البريد الالكتروني \n <u>info@publisher.example</u>";
        // fromHtml turns the u tag into an underline span, so the address part of the label shows
        // underlined.
        emailText.setText(Html.fromHtml(mailparts));
        fb_btn = findViewById(R.id.fb_btn);
        about_tx = findViewById(R.id.about_tx);
        footer = findViewById(R.id.footer);

        about_tx.setTypeface(myFont);


        if (getResources().getBoolean(R.bool.isTablet)) {
            // Heights are percentages of screen height; for example, 5.75 percent of a 800 dp tall
            // screen at 320 dpi is 46 dp, which is 92 px.
            navigationView.getLayoutParams().height = return_px(5.75, false);
            navigationView.getLayoutParams().width = return_px(82.8, true);




            // The cast requires the parent to be a RelativeLayout. The object returned is the one
            // whose width and height were just changed, and setLayoutParams makes the view lay out
            // again with all of these values.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
            layoutParams.setMargins(0, return_px(10, false), 0, 0);
            navigationView.setLayoutParams(layoutParams);


            // widthPixels times (0.02 / density) equals 2 percent of the width in dp, used as sp;
            // for example, 1280 px at density 2 gives 640 dp, so 12.8 sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.02 / displayMetrics.density)));

            about_tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.0155 / displayMetrics.density)));
            emailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.0195 / displayMetrics.density)));


            about_tx.getLayoutParams().width = return_px(70.31, true);
            about_tx.getLayoutParams().height = return_px(37.5, false);
            paramLayout = (RelativeLayout.LayoutParams) about_tx.getLayoutParams();
            paramLayout.setMargins(0, return_px(1.25, false), 0, 0);
            about_tx.setLayoutParams(paramLayout);

            // The footer is the only view checked for null here, so the layout may leave it out
            // while every other view is assumed present.
            if (footer != null) {

                paramLayout = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                paramLayout.setMargins(0, 0, 0, return_px(7.5, false));
                footer.setLayoutParams(paramLayout);

            }
            paramLayout = (RelativeLayout.LayoutParams) emailText.getLayoutParams();
            paramLayout.setMargins(0, return_px(5.0, false), 0, 0);
            emailText.setLayoutParams(paramLayout);

            paramLayout = (RelativeLayout.LayoutParams) contact_btn.getLayoutParams();
            paramLayout.setMargins(0, return_px(2.5, false), 0, 0);
            contact_btn.setLayoutParams(paramLayout);
            contact_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.015 / displayMetrics.density)));



            // The icon is sized against both screen axes separately, so its aspect ratio follows
            // the screen's shape.
            fb_btn.getLayoutParams().width = return_px(5.46875, true);
            fb_btn.getLayoutParams().height = return_px(8.75, false);

            paramLayout = (RelativeLayout.LayoutParams) fb_btn.getLayoutParams();
            paramLayout.setMargins(0, return_px(2.5, false), 0, 0);
            fb_btn.setLayoutParams(paramLayout);

        } else {
            navigationView.getLayoutParams().height = return_px(8.0, false);
            Log.e("Height of navigation", navigationView.getLayoutParams().height + "");

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.075 / displayMetrics.density)));

            paramLayout = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
            // The side margins come from width percentages and the top margin comes from a height
            // percentage.
            paramLayout.setMargins(return_px(0.416, true), return_px(0.25, false), return_px(0.416, true), 0);
            navigationView.setLayoutParams(paramLayout);


            mainLayout = findViewById(R.id.mainLayout);
            about_tx.getLayoutParams().width = return_px(62.5, true);
            about_tx.getLayoutParams().height = return_px(43.75, false);
            paramLayout = (RelativeLayout.LayoutParams) about_tx.getLayoutParams();
            paramLayout.setMargins(0, return_px(7.5, false), 0, 0);
            about_tx.setLayoutParams(paramLayout);

            if (footer != null) {

                paramLayout = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                paramLayout.setMargins(0, 0, 0, return_px(7.5, false));

                footer.setLayoutParams(paramLayout);

            }

            about_tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.05 / displayMetrics.density)));
            emailText.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float)(displayMetrics.widthPixels * (0.052 / displayMetrics.density)));


            paramLayout = (RelativeLayout.LayoutParams) contact_btn.getLayoutParams();
            paramLayout.setMargins(0, return_px(1.25, false), 0, 0);
            contact_btn.setLayoutParams(paramLayout);
            contact_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (displayMetrics.widthPixels * (0.052 / displayMetrics.density)));

            fb_btn.getLayoutParams().width = return_px(14.5, true);
            fb_btn.getLayoutParams().height = return_px(8.75, false);

            paramLayout = (RelativeLayout.LayoutParams) fb_btn.getLayoutParams();
            paramLayout.setMargins(0, return_px(2.5, false), 0, 0);
            fb_btn.setLayoutParams(paramLayout);

        }

    }





    /**
     * ACTION_SEND with the message/rfc822 type narrows the chooser to apps that handle email, and
     * EXTRA_EMAIL fills in the recipient.
     */
    public void contactUS(View v) {



        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@publisher.example"});

        startActivity(Intent.createChooser(i, ""));


    }


    /**
     * Returns a view intent for the given page. It uses a deep link only when the app package is
     * installed and enabled; if the package is missing, the NameNotFoundException is ignored and
     * the plain web URI is kept.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    public void fbClick(View v) {
        // Uses the activity's own PackageManager, so the app check reflects what is installed on
        // this device.
        startActivity(newFacebookIntent( getPackageManager(), "https://www.facebook.com/example.publisher"));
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


        // Multiplying by dpi / 160 converts dp back to pixels; for example, 10 percent of a 360 dp
        // width at 480 dpi gives 36 dp, times 3.0, which is 108 px.
        px = px * (dpi / 160.0);

        // Rounds to the nearest pixel rather than truncating, so 107.6 becomes 108.
        return (int) Math.round(px);
    }


}
