/*
 * Application-wide Dagger graph built from ApplicationModule and ApiModule; jobManager and
 * appContext expose those singletons to dependent components such as ActivityComponent.
 */
package app.miroren.injection.componentes;

import android.content.Context;

import app.miroren.injection.modules.ApiModule;
import app.miroren.injection.modules.ApplicationModule;

import com.birbit.android.jobqueue.JobManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class, ApiModule.class})
public interface AppComponent {
    JobManager jobManager();

    Context appContext();
}
