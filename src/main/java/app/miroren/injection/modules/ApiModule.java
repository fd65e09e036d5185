package app.miroren.injection.modules;

import app.miroren.api.ApiService;
import app.miroren.config.AppConfig;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApiModule {
    @Provides
    @Singleton
    public ApiService apiService(){
        // One shared client that parses responses with Gson, based on AppConfig.SERVER_URL.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
