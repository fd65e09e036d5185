package app.miroren.interfaces;

/**
 * Callbacks for the login and logout states.
 */
public interface AppMode {
    void onLoginMode();
    void onLogoutMode();

}
