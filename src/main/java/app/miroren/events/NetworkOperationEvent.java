package app.miroren.events;

/**
 * Bus event carrying the HTTP status of a finished request.
 */
public class NetworkOperationEvent {
    private int code;

    public NetworkOperationEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
