/*
 * Retrofit interface with two calls: address fetches a CityCountryRsponse from any absolute URL it
 * is given, and getVersions reads a version list relative to the base URL.
 */
package app.miroren.api;

import app.miroren.models.CityCountryRsponse;
import app.miroren.models.VersionModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<CityCountryRsponse> address(@Url String url);

    @GET("versions.php")
    Call<List<VersionModel>> getVersions();
}
