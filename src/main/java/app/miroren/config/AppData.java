/*
 * Builds the app-wide state once per process, before any activity runs: Prefs is set up first so
 * that AppRecord reads and writes work, and then the Dagger component that each activity's own
 * component is built from.
 */
package app.miroren.config;

import android.app.Application;

import app.miroren.injection.componentes.AppComponent;
import app.miroren.injection.componentes.DaggerAppComponent;
import app.miroren.injection.modules.ApplicationModule;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * The application: sets up Prefs, which AppRecord wraps, and holds the app-wide Dagger component.
 */
public class AppData extends Application {
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initPrefs(this);
        appComponent = DaggerAppComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
