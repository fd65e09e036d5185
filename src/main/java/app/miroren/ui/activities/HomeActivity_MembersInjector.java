package app.miroren.ui.activities;

import com.birbit.android.jobqueue.JobManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets HomeActivity's jobManager field from the provider. Each call takes the value the provider
 * returns at that moment.
 */
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<JobManager> jobManagerProvider;

  public HomeActivity_MembersInjector(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  public static MembersInjector<HomeActivity> create(Provider<JobManager> jobManagerProvider) {
    return new HomeActivity_MembersInjector(jobManagerProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null activity is rejected with NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.jobManager = jobManagerProvider.get();
  }

  /**
   * Static form with no null check; a null instance fails on the field write.
   */
  public static void injectJobManager(HomeActivity instance, Provider<JobManager> jobManagerProvider) {
    instance.jobManager = jobManagerProvider.get();
  }
}
