package app.miroren.ui.activities;

import com.birbit.android.jobqueue.JobManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets RoznamaActivity's jobManager field from the provider. Each call takes the value the
 * provider returns at that moment.
 */
public final class RoznamaActivity_MembersInjector implements MembersInjector<RoznamaActivity> {
  private final Provider<JobManager> jobManagerProvider;

  public RoznamaActivity_MembersInjector(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  public static MembersInjector<RoznamaActivity> create(Provider<JobManager> jobManagerProvider) {
    return new RoznamaActivity_MembersInjector(jobManagerProvider);
  }

  @Override
  public void injectMembers(RoznamaActivity instance) {
    // A null activity is rejected with NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.jobManager = jobManagerProvider.get();
  }

  /**
   * Static form with no null check; a null instance fails on the field write.
   */
  public static void injectJobManager(RoznamaActivity instance, Provider<JobManager> jobManagerProvider) {
    instance.jobManager = jobManagerProvider.get();
  }
}
