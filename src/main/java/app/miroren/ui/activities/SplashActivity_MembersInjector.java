package app.miroren.ui.activities;

import com.birbit.android.jobqueue.JobManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets SplashActivity.jobManager from the provider, calling get() once per injection.
 */
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<JobManager> jobManagerProvider;

    public SplashActivity_MembersInjector(
            Provider<JobManager> jobManagerProvider) {
        this.jobManagerProvider = jobManagerProvider;
    }

    public static MembersInjector<SplashActivity> create(
            Provider<JobManager> jobManagerProvider) {
        return new SplashActivity_MembersInjector(jobManagerProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        // A null instance is rejected here, while injectJobManager below has no such check.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.jobManager = jobManagerProvider.get();
    }

    public static void injectJobManager(SplashActivity instance, Provider<JobManager> jobManagerProvider) {
        instance.jobManager = jobManagerProvider.get();
    }
}
