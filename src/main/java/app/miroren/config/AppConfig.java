/*
 * Server base URLs and an app version string, shared as constants.
 */
package app.miroren.config;

public interface AppConfig {
    String SERVER_URL = "http://app-server.example/roznama/cms/";
    String SERVER_HOST = "http://app-server.example/roznama/";
    String VERSION = "9";
}
