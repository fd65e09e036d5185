/*
 * Provides app-wide singletons from the AppData passed in: the application Context and one
 * JobManager. The JobManager's configuration logs through a custom logger under the tag "myTasks".
 * Its injector hands the AppComponent to each BaseJob the queue handles, which is how jobs get
 * their dependencies.
 */
package app.miroren.injection.modules;

import android.content.Context;
import android.util.Log;

import app.miroren.config.AppData;
import app.miroren.jobs.base.BaseJob;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.di.DependencyInjector;
import com.birbit.android.jobqueue.log.CustomLogger;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {
    /**
     * Also the source of the AppComponent that the job injector reads at injection time, so that
     * component has to exist before jobs are handled.
     */
    private final AppData appData;

    public ApplicationModule(AppData appData) {
        this.appData = appData;
    }

    @Provides
    @Singleton
    public Context appContext() {
        return appData;
    }

    @Provides
    @Singleton
    public JobManager jobManager() {
        Configuration configuration = new Configuration.Builder(appData)
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minute
                .customLogger(new CustomLogger() {
                    private static final String TAG = "myTasks";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    // Verbose messages are dropped.
                    @Override
                    public void v(String text, Object... args) {

                    }
                })
                .injector(new DependencyInjector() {
                    @Override
                    public void inject(Job job) {
                        if (job instanceof BaseJob) {
                            ((BaseJob) job).inject(appData.getAppComponent());
                        }
                    }
                })
                .build();
        // @Singleton keeps this to one instance per component, so every job shares the same queue
        // and consumers.
        return new JobManager(configuration);
    }
}
