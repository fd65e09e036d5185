/*
 * Gives every activity the same start: the subclass's layout is set before the language check, so
 * subclasses can find their views right after super.onCreate.
 */
package app.miroren.ui.activities.base;

import android.app.Activity;
import android.os.Bundle;

import app.miroren.config.AppData;
import app.miroren.config.AppFactory;
import app.miroren.config.AppLanguage;
import app.miroren.injection.componentes.ActivityComponent;
import app.miroren.injection.componentes.DaggerActivityComponent;

/**
 * Sets the subclass's layout, runs the language check and gives the activity's Dagger component.
 */
public abstract class BaseActivity extends Activity implements AppLanguage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        AppFactory.determineAppLanguage(this);
    }

    protected abstract int getContentViewId();

    public ActivityComponent getComponent() {
        // Builds a new component on each call from AppData's AppComponent, so the running
        // application has to be AppData.
        return DaggerActivityComponent.builder()
                .appComponent(((AppData) getApplication()).getAppComponent())
                .build();
    }
}
