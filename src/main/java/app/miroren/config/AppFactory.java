/*
 * Reads the stored language preference, which defaults to "ar", and calls the matching AppLanguage
 * callback; any other stored value triggers neither callback.
 */
package app.miroren.config;

import com.pixplicity.easyprefs.library.Prefs;

public class AppFactory {
    public static void determineAppLanguage(AppLanguage appLanguage){
        if(Prefs.getString(AppRecord.LANGUAGE,"ar").equals("ar")){
            appLanguage.onArabic();
        }else if(Prefs.getString(AppRecord.LANGUAGE,"ar").equals("en")){
            appLanguage.onEnglish();
        }
    }
}
