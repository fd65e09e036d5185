/*
 * Decides whether to prompt the user about background-run and battery-optimization settings, and
 * shows one of three full-height dialogs that open the matching system screen. The entry points
 * probe two fixed lists of device settings activities through getResolveableComponentName,
 * checking the short supported list first and the broader list next. A hit in the first list gets
 * the paged help dialog (createKnownDialog), and a hit in the second gets the plain dialog
 * (createGeneralDialog). With no hit, API 23 and later get the platform request screen
 * (createMarshMallowDialog). Shared preferences under SHOW_GENERAL_OPTIMIZER and
 * SHOW_OPPO_HUAWIE_OPTIMIZER default to true and record whether the user still wants to be asked;
 * each dialog's checkbox and settings button write them.
 */
package app.miroren;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.miroren.config.AppRecord;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class BatteryOptimizationUtil {

    /**
     * Preference key for the plain and API 23 dialogs; a stored false makes isToAskForOptimization
     * and the general branch of getAndCheckToShowBatteryOptimizationDialog return false without
     * prompting.
     */
    public static final String SHOW_GENERAL_OPTIMIZER = "SHOW_GENERAL_OPTIMIZER";
    /**
     * Preference key for the paged help dialog, written by its checkbox and its settings button,
     * and read before that dialog is shown.
     */
    public static final String SHOW_OPPO_HUAWIE_OPTIMIZER = "show_oppo_huawie_optimizer";


    /**
     * Page images for the paged help dialog, one pager page per entry; each of these four arrays
     * starts with the same generic icon, so page 0 is an intro and the device steps follow from
     * page 1.
     */
    public static int[] oppoResources = new int[]{R.drawable.battery_optimizer_icon, R.drawable.oppo_english_1, R.drawable.oppo_english_2};
    public static int[] oppoArabicResources = new int[]{R.drawable.battery_optimizer_icon, R.drawable.oppo_arabic_1, R.drawable.oppo_arabic_2};
    public static int[] huawieResources = new int[]{R.drawable.battery_optimizer_icon, R.drawable.hawawi};
    public static int[] huawieArabicResources = new int[]{R.drawable.battery_optimizer_icon, R.drawable.hawawi_arabic};
    /**
     * Body text shared by all three dialogs.
     */
    public static String message = "يجب ضبط الاعدادت لكي يعمل الاذان";

    public String[] supportedIntents = {};




    public interface OnBatteryOptimizationAccepted {
        void onBatteryOptimizationAccepted();
    }

    public interface OnBatteryOptimizationCanceled {
        void onBatteryOptimizationCanceled();
    }



    /**
     * Returns true only when the user has not opted out and, on API 23 or later, PowerManager
     * reports that this package is still subject to battery optimization; below API 23 it returns
     * false. NoSuchMethodError is caught, so a runtime lacking isIgnoringBatteryOptimizations
     * yields false instead of crashing.
     */
    public static boolean isToAskForOptimization(final Activity activity) {

        boolean show = SharedPrefrencesMethods.loadSavedPreferencesBooleanDefualtTrue(activity, SHOW_GENERAL_OPTIMIZER);
        if (!show) return false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName))
                    return true;
            }
        } catch (NoSuchMethodError e) {
            return false;
        }
        return false;
    }


    /**
     * Short list of settings screens that have their own illustrated help. Its order matters:
     * callers compare a match with get(0) to pick huawieResources, and they treat any other match
     * as the second image set.
     */
    public static List<ComponentName> getSupportedComponentNames() {

        List<ComponentName> name = new ArrayList<>();

        name.add(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
        name.add(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"));
        return name;
    }

    /**
     * Broader list of autostart or protected-app screens that get only the plain dialog;
     * getResolveableComponentName takes the first entry that resolves, so list order decides which
     * screen opens when several exist.
     */
    public static List<ComponentName> getComponentNames() {
        List<ComponentName> name = new ArrayList<>();
        name.add(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        name.add(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        name.add(new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"));
        name.add(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        name.add(new ComponentName("com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity"));
        name.add(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
        name.add(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
        name.add(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        name.add(new ComponentName("com.asus.mobilemanager",
                "com.asus.mobilemanager.entry.FunctionActivity"));

        return name;
    }

    /**
     * Returns the first component, in list order, that the package manager resolves to an activity
     * with MATCH_DEFAULT_ONLY. Returns null when none resolves or the list is empty; each entry
     * costs one resolveActivity query.
     */
    public static ComponentName getResolveableComponentName(List<ComponentName> name, Activity activity) {
        for (ComponentName componentName : name) {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return componentName;
            }
        }
        return null;
    }

    public static boolean isBatteryOptimizationAvailable(Activity activity, List<ComponentName> names) {


        // True exactly when at least one entry of names resolves on this device.
        if (getResolveableComponentName(names, activity) == null)
            return false;
        else
            return true;


    }


    /**
     * check if any battery optimization is available in the lists
     *
     * @param activity the current activity
     * @return true if any of them is found, or on Marshmallow and above
     */
    public static boolean isBatteryOptimizationFound(Activity activity) {

        // A resolvable screen in either list counts as found; otherwise API 23 and later also
        // count, because the platform request screen exists there.
        if (getResolveableComponentName(getSupportedComponentNames(), activity) != null || getResolveableComponentName(getComponentNames(), activity) != null)
            return true;
        else try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            } else
                return false;


        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a dialog without reading either opt-out preference, unlike
     * getAndCheckToShowBatteryOptimizationDialog, then stores BATTERY_FLAG as 1. Example: on an
     * API 23 device matching neither list, name stays null and the API 23 request dialog is shown;
     * on an API 21 device matching neither list, createGeneralDialog receives a null component.
     */
    public static void getBatteryOptimizationDialog(final Activity activity) {

        ComponentName name = getResolveableComponentName(getSupportedComponentNames(), activity);
        if (name == null) {
            name = getResolveableComponentName(getComponentNames(), activity);
            if (name != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                createGeneralDialog(activity, name);
            else try {
                //marsh mellow and above use this
                createMarshMallowDialog(activity);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // A match equal to the first supported entry selects huawieResources; any other
            // supported match selects oppoArabicResources.
            if (name.equals(getSupportedComponentNames().get(0))) {
                createKnownDialog(activity, name, huawieResources, activity.getResources().getString(R.string.device_type_optimizer_huawie));
            } else {
                createKnownDialog(activity, name, oppoArabicResources, activity.getResources().getString(R.string.device_type_optimizer_oppo));

            }
        }

        // Also reached when createMarshMallowDialog threw, since that exception is only printed.
        AppRecord.putInt(AppRecord.BATTERY_FLAG, 1);
    }

    /**
     * Builds a non-cancelable paged help dialog. helpResources feed OppoHuawiePagerAdapter, the
     * dots indicator follows the pager, and the settings button launches name; it returns true
     * once the dialog is shown.
     */
    @SuppressLint("SetTextI18n")
    public static boolean createKnownDialog(final Activity activity, final ComponentName name, final int[] helpResources, String deviceType) {

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.oppo_huawie_battery_optimizer);
        dialog.setCancelable(false);
        TextView warning_text = dialog.findViewById(R.id.warning_text);
        warning_text.setText(message);
        TextView warning_ok = dialog.findViewById(R.id.warning_ok);
        warning_ok.setText("الاعدادات");
        TextView title = dialog.findViewById(R.id.warning_title);
        title.setText(deviceType);
        final ViewPager viewPager = dialog.findViewById(R.id.pager);

        final OppoHuawiePagerAdapter oppoHuawiePagerAdapter = new OppoHuawiePagerAdapter(activity, helpResources);
        viewPager.setAdapter(oppoHuawiePagerAdapter);
        final DotsIndicator dotsIndicator = dialog.findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(viewPager);

        CheckBox checkBox = dialog.findViewById(R.id.checkbox);

        // Checking the box stores false under SHOW_OPPO_HUAWIE_OPTIMIZER so later checks skip this
        // dialog; unchecking it stores true again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_OPPO_HUAWIE_OPTIMIZER, false);
                else
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_OPPO_HUAWIE_OPTIMIZER, true);

            }
        });
        ImageView warning_cancel = dialog.findViewById(R.id.warning_cancel);
        warning_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting the device screen can throw SecurityException when its activity is not
                // exported. The fallback opens the battery usage summary if something resolves it,
                // and opens this app's details page only when starting the summary throws.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(name);
                    activity.startActivity(intent);

                } catch (SecurityException e) {

                    try {

                        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        if (activity.getPackageManager().resolveActivity(intent, 0) != null)
                            activity.startActivity(intent);
                    } catch (Exception ex) {


                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }

                }

                dialog.dismiss();
                // Pressing settings turns this prompt off whatever the checkbox says.
                SharedPrefrencesMethods.savePreferences(activity, SHOW_OPPO_HUAWIE_OPTIMIZER, false);
            }
        });

        // Closing with the cross leaves the preference as the checkbox last set it.
        warning_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // One second after showing, moves the pager from intro page 0 to page 1, the first
        // instruction image, if the dialog is still open. Example: huawieResources has 2 entries,
        // so page 1 is also the last page and carries the go-to-settings text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        if (viewPager != null) {
                            if (oppoHuawiePagerAdapter != null && helpResources.length >= 1) {
                                viewPager.setCurrentItem(1);


                            }
                        }
                    }
                }
            }
        }, 1000);
        return true;
    }

    /**
     * this function creates a dialog with a checkbox for the current device's settings screen
     *
     * @param componentName current componentname for the current device
     */
    public static boolean createGeneralDialog(final Activity activity, final ComponentName componentName) {

        // Uses the same layout as createMarshMallowDialog, without a pager, and returns true once
        // shown.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_battery_optimizer_devices);
        dialog.setCancelable(false);
        TextView warning_text = dialog.findViewById(R.id.warning_text);
        warning_text.setText(message);

        TextView warning_ok = dialog.findViewById(R.id.warning_ok);
        warning_ok.setText("الاعدادات");
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, false);
                else
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, true);

            }
        });
        ImageView warning_cancel = dialog.findViewById(R.id.warning_cancel);
        warning_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Below API 23 componentName may be null: no screen takes that intent, so it falls back below.
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    activity.startActivity(intent);

                } catch (SecurityException | ActivityNotFoundException e) {

                    // If the usage summary does not resolve, nothing is opened and the app details
                    // page is not tried, because that page is only the exception path.
                    try {

                        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        if (activity.getPackageManager().resolveActivity(intent, 0) != null)
                            activity.startActivity(intent);
                    } catch (Exception ex) {


                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }

                }
                // The prompt is turned off after the settings press even when no screen opened.
                SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, false);
                dialog.dismiss();
            }
        });

        warning_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return true;
    }

    /**
     * create the battery optimization dialog
     * that asks the user to turn it off
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean createMarshMallowDialog(final Activity activity) {
        // Sends the platform ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS request for this package.
        // @TargetApi only silences the lint check, so callers must ensure API 23 or later first,
        // as both callers in this class do.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_battery_optimizer_devices);
        dialog.setCancelable(false);
        TextView warning_text = dialog.findViewById(R.id.warning_text);
        warning_text.setText(message);
        TextView warning_ok = dialog.findViewById(R.id.warning_ok);
        warning_ok.setText("الاعدادات");
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, false);
                else
                    SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, true);

            }
        });
        ImageView warning_cancel = dialog.findViewById(R.id.warning_cancel);
        warning_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    String packageName = activity.getPackageName();
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request screen identifies the target app from a package: URI built from
                    // getPackageName().
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.error_in_shorten_url, Toast.LENGTH_SHORT).show();
                }
                SharedPrefrencesMethods.savePreferences(activity, SHOW_GENERAL_OPTIMIZER, false);


                dialog.dismiss();
            }
        });

        warning_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return true;
    }


    /**
     * shows the matching battery optimization dialog for the device if the user has not turned it off
     *
     * @return true if a dialog was shown
     */
    public static boolean getAndCheckToShowBatteryOptimizationDialog(final Activity activity,
                                                                     final OnBatteryOptimizationAccepted optimizationAccepted, final OnBatteryOptimizationCanceled optimizationCanceled) {

        // Detects the device in the same order as getBatteryOptimizationDialog, but each branch
        // reads its opt-out preference first and returns false if the user declined. With no list
        // match, the decision comes from isToAskForOptimization, which also checks the platform
        // optimization state.
        ComponentName name = getResolveableComponentName(getSupportedComponentNames(), activity);
        if (name == null) {
            name = getResolveableComponentName(getComponentNames(), activity);
            if (name == null) {

                try {
                    if (isToAskForOptimization(activity)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            return createMarshMallowDialog(activity);
                        }

                    }

                } catch (Exception e) {
                    // Any exception while deciding or building the API 23 dialog yields false,
                    // meaning no dialog was shown.
                    return false;
                }
                return false;
            } else {
                boolean show = SharedPrefrencesMethods.loadSavedPreferencesBooleanDefualtTrue(activity, SHOW_GENERAL_OPTIMIZER);
                if (!show) return false;

                return createGeneralDialog(activity, name);
            }
        } else {
            // A match on the first supported entry uses huawieResources; any other supported match
            // uses oppoResources. Both share the SHOW_OPPO_HUAWIE_OPTIMIZER opt-out.
            if (name.equals(getSupportedComponentNames().get(0))) {

                boolean show = SharedPrefrencesMethods.loadSavedPreferencesBooleanDefualtTrue(activity, SHOW_OPPO_HUAWIE_OPTIMIZER);
                if (!show) return false;
                return createKnownDialog(activity, name, huawieResources, activity.getResources().getString(R.string.device_type_optimizer_huawie));
            } else {

                boolean show = SharedPrefrencesMethods.loadSavedPreferencesBooleanDefualtTrue(activity, SHOW_OPPO_HUAWIE_OPTIMIZER);
                if (!show) return false;
                return createKnownDialog(activity, name, oppoResources, activity.getResources().getString(R.string.device_type_optimizer_oppo));

            }
        }


    }

    /**
     * Overload that passes no callbacks.
     */
    public static boolean getAndCheckToShowBatteryOptimizationDialog(final Activity activity) {
        return getAndCheckToShowBatteryOptimizationDialog(activity, null, null);
    }


}
