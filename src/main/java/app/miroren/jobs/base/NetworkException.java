/*
 * Unchecked exception carrying a status code: 400–499 means no retry, and any other code retries.
 */
package app.miroren.jobs.base;

public class NetworkException extends RuntimeException {
    private final int mErrorCode;
    public NetworkException(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public boolean shouldRetry() {
        return mErrorCode < 400 || mErrorCode > 499;
    }
}
