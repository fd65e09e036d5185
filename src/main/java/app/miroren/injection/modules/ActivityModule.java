/*
 * Dagger module that supplies the activity passed to its constructor wherever a graph using it
 * asks for a Context.
 */
package app.miroren.injection.modules;

import android.app.Activity;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    final Activity mActivity;

    public ActivityModule(Activity activity) {
        this.mActivity = activity;
    }

    @Provides
    public Context activityContext() {
        return this.mActivity;
    }


}
