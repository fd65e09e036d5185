/*
 * Abstract base for jobs on the birbit job queue. It carries two priority levels and a retry rule.
 * A NetworkException decides for itself whether the job retries, and any other throwable leads to
 * a retry.
 */
package app.miroren.jobs.base;

import app.miroren.injection.componentes.AppComponent;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// super class for declare all jobs
public abstract class BaseJob extends Job {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {}
    public final static int UI_HIGH = 10;
    public final static int BACKGROUND = 1;

    public BaseJob(Params params) {
        super(params);
    }

    /**
     * null and every exception other than NetworkException fall through to true, so the job is
     * retried.
     */
    protected boolean shouldRetry(Throwable throwable) {
        if(throwable instanceof NetworkException) {
            return ((NetworkException)throwable).shouldRetry();
        }
        return true;
    }

    public void inject(AppComponent appComponent) {}

}
