/*
 * Mutable event object wrapping one online/offline flag, set in the constructor or through
 * setOnLine.
 */
package app.miroren.events;

public class NetworkStateEvent {
    private boolean isOnLine;

    public NetworkStateEvent(boolean isOnLine) {
        this.isOnLine = isOnLine;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }
}
