/*
 * Callback pair that AppFactory.determineAppLanguage calls for the stored Arabic or English
 * setting.
 */
package app.miroren.config;

public interface AppLanguage {
    void onArabic();

    void onEnglish();
}
