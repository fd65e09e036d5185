package app.miroren.interfaces;

/**
 * One callback for each answer to a confirmation.
 */
public interface ConfirmListener {
    void onPositive();
    void onNegative();
}
