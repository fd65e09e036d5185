/*
 * Background job that fetches the version list from the server and reports over EventBus. It first
 * posts a NetworkOperationEvent with the HTTP status code, then the first VersionModel when the
 * status is 200 and the list is non-empty. Like AddressJob, it stays registered while running so a
 * matching JobStopRequest can cancel the call, and it retries failures with exponential backoff
 * for up to four runs.
 */
package app.miroren.jobs;

import android.util.Log;

import app.miroren.api.NetworkService;
import app.miroren.events.JobStopRequest;
import app.miroren.events.NetworkOperationEvent;
import app.miroren.jobs.base.BaseJob;
import app.miroren.models.VersionModel;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GetVersionsJob extends BaseJob {

    public static final String TAG = "GetVersionsJob";
    Call<List<VersionModel>> request;

    public GetVersionsJob(int priority) {
        super(new Params(priority).requireNetwork().groupBy(TAG).singleInstanceBy(TAG).addTags(TAG));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if (isCancelled()) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        request = NetworkService.getInstance().getAPI().getVersions();
        // This throws on network failure or cancellation, which skips both events and passes
        // control to shouldReRunOnThrowable.
        Response<List<VersionModel>> response = request.execute();
        // Any exception while reading the body or posting is logged here, so the job still
        // unregisters.
        try {
            EventBus.getDefault().post(new NetworkOperationEvent(response.code()));
            if (response.code() == 200 && response.body().size() > 0) {
                EventBus.getDefault().post(response.body().get(0));
            }
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike AddressJob, nothing is posted here, so listeners get no event when the job finally
     * gives up.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // A run that threw left this job on the bus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (shouldRetry(throwable)) {
            return RetryConstraint.createExponentialBackoff(runCount, 1000);
        } else {
            return RetryConstraint.CANCEL;
        }
    }

    @Override
    protected int getRetryLimit() {
        return 4;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopRequest(JobStopRequest event) {
        Log.d(getClass().getName(), event.getJobTag());
        if (event.getJobTag().equals(TAG)) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {

            }
            // Cancelling unblocks execute on the job thread by making it throw.
            if (request != null) {
                request.cancel();
                request = null;
            }
        }
    }
}
