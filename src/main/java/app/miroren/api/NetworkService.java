package app.miroren.api;

import app.miroren.injection.modules.ApiModule;

/**
 * Gives the jobs the one ApiService client that ApiModule builds.
 */
public class NetworkService {
    private static NetworkService instance;
    private final ApiService api = new ApiModule().apiService();

    public static synchronized NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkService();
        }
        return instance;
    }

    public ApiService getAPI() {
        return api;
    }
}
