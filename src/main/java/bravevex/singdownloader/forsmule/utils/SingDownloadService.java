/*
 * Declares the Retrofit endpoints for search, a single performance, its duets, and a user's
 * favorites and recordings. Each call returns the raw ResponseBody for the caller to parse.
 */
package bravevex.singdownloader.forsmule.utils;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SingDownloadService {
    /**
     * getUsers and getRecording hit the same path and differ only by their options. Because
     * encoded = true, option values are sent as given, so callers must percent-encode them.
     */
    @GET("search/by_type")
    Call<ResponseBody> getUsers(@QueryMap(encoded = true) Map<String, String> options);

    @GET("search/by_type")
    Call<ResponseBody> getRecording(@QueryMap(encoded = true) Map<String, String> options);

    @GET("p/{key}/json")
    Call<ResponseBody> getPerformance(@Path("key")String key);

    @GET("p/{key}/list_duets")
    Call<ResponseBody> getCollab(@Path("key")String key, @QueryMap(encoded = true) Map<String, String> options);


    @GET("{userName}/favorites/json")
    Call<ResponseBody> getMyFavorite(@Path("userName")String userName, @QueryMap(encoded = true) Map<String, String> options);

    @GET("{userName}/performances/json")
    Call<ResponseBody> getMyRecording(@Path("userName")String userName, @QueryMap(encoded = true) Map<String, String> options);
}
