/*
 * Eagerly created singleton with a private constructor; it has no fields or methods beyond
 * getInstance.
 */
package app.miroren.config;

public class LanguageDictionary {
    private static LanguageDictionary ourInstance = new LanguageDictionary();

    public static LanguageDictionary getInstance() {
        return ourInstance;
    }

    private LanguageDictionary() {
    }
}
