/*
 * Builds the single ApiService: a Retrofit client on SERVER_URL with Gson parsing. When the
 * app.server system property is set, an OkHttp interceptor also redirects every request to that
 * server.
 */
package app.miroren.injection.modules;

import app.miroren.api.ApiService;
import app.miroren.config.AppConfig;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;

import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApiModule {
    @Provides
    @Singleton
    public ApiService apiService(){
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The setting app.server (e.g. http://127.0.0.1:8089) sends every request there instead,
        // path and query kept.
        String server = System.getProperty("app.server");
        if (server != null) {
            // HttpUrl.get throws IllegalArgumentException on a malformed value, so a bad property
            // fails when the service is first provided, not per request.
            final HttpUrl target = HttpUrl.get(server);
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // This also rewrites absolute @Url calls, so AddressJob's lookup is redirected
                    // too. A property without a port uses the scheme default, e.g. 80 for http.
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }
        // Relative paths such as versions.php resolve against SERVER_URL, which ends in the slash
        // Retrofit requires of a base URL.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.SERVER_URL)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
