package app.miroren.models;

/**
 * One entry of the server's version list.
 */
public class VersionModel {
    private String version;

    public String getVersion() {
        return version;
    }
}
