/*
 * Background job that reverse-geocodes the stored latitude and longitude through the public
 * OpenStreetMap Nominatim service and saves the country and a city name to preferences. While it
 * runs, it stays registered on EventBus so that a JobStopRequest carrying its tag can cancel the
 * HTTP call. It posts an empty CityCountryRsponse as a done signal at the end of a run that
 * returns, and again on cancellation, then unregisters. Runs that throw are retried with
 * exponential backoff until the retry limit.
 */
package app.miroren.jobs;

import android.util.Log;

import app.miroren.api.NetworkService;
import app.miroren.config.AppRecord;
import app.miroren.events.JobStopRequest;
import app.miroren.jobs.base.BaseJob;
import app.miroren.models.CityCountryRsponse;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class AddressJob extends BaseJob {
    public static final String TAG = "AddressJob";
    /**
     * Kept so that stopRequest, on the main thread, can cancel the call while execute blocks the
     * job thread.
     */
    Call<CityCountryRsponse> request;
    public AddressJob(int priority) {
        // The job needs network. Grouping by TAG runs these jobs one at a time, and
        // singleInstanceBy keeps at most one pending instance.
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
        // A previous run that threw may still be registered, and EventBus refuses to register the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Coordinates that were never stored default to 0, which gives lat=0.0&lon=0.0.
        request = NetworkService.getInstance().getAPI().address("https://nominatim.openstreetmap.org/reverse?lat=" + AppRecord.getDouble(AppRecord.LAT, 0) + "&lon=" + AppRecord.getDouble(AppRecord.LONG, 0) + "&zoom=18&addressdetails=1&format=json");
        Response<CityCountryRsponse> response = request.execute();
        // Any status other than 200 leaves the stored COUNTRY and CITY unchanged.
        if (response.code() == 200) {
            AppRecord.put(AppRecord.COUNTRY, response.body().getAddress().getCountry());
            // The city falls back from state to region, then to an empty string.
            if (response.body().getAddress().getState() != null) {
                AppRecord.put(AppRecord.CITY, response.body().getAddress().getState());
            } else if (response.body().getAddress().getRegion() != null) {
                AppRecord.put(AppRecord.CITY, response.body().getAddress().getRegion());
            } else {
                AppRecord.put(AppRecord.CITY, "");
            }
        }
        EventBus.getDefault().post(new CityCountryRsponse());
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new CityCountryRsponse());
        // A run that threw left this job on the bus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (shouldRetry(throwable)) {
            // The delay doubles per failed run from 1000 ms: 1000, then 2000, then 4000.
            return RetryConstraint.createExponentialBackoff(runCount, 1000);
        } else {
            return RetryConstraint.CANCEL;
        }
    }

    @Override
    protected int getRetryLimit() {
        // Once a fourth run fails, the queue cancels the job instead of retrying, which leads to
        // onCancel.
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
            // Cancelling makes the blocked execute throw on the job thread, and that exception
            // goes to shouldReRunOnThrowable.
            if (request != null) {
                request.cancel();
                request = null;
            }
        }
    }
}
