/*
 * Sends requests to the site's search, user-recording, favorite, collab and performance endpoints.
 * Each request carries a map of query options, and every one goes through enqueue. enqueue runs
 * the call asynchronously, parses the raw body with Gson into the requested model class and
 * reports to a CallBackData. The callback executor posts every callback to the main looper, so
 * callers can update views from onSuccess or onFail.
 */
package bravevex.singdownloader.forsmule.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import bravevex.singdownloader.forsmule.model.Performance;
import bravevex.singdownloader.forsmule.model.PerformancesList;
import bravevex.singdownloader.forsmule.model.UsersList;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The site's API. Answers are JSON bodies read into the models and delivered on the main thread;
 * a failed call or an unreadable body ends in onFail. The API's address is the system property
 * "site.baseUrl", the site itself unless set.
 */
public class SingRepository {
    /**
     * The service is built once per repository. No converter factory is added, so the service's
     * calls return a raw ResponseBody and enqueue does the parsing.
     */
    private final SingDownloadService service = new Retrofit.Builder()
            .baseUrl(System.getProperty("site.baseUrl", "https://www.smule.com/"))
            .callbackExecutor(new Executor() {
                private final Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    // Retrofit hands each callback to this executor. Posting it to the main
                    // looper's Handler runs onResponse and onFailure on the UI thread, in the
                    // order they were posted.
                    mainHandler.post(command);
                }
            })
            .build()
            .create(SingDownloadService.class);

    public void getRecordings(Context context, String query, int offset, CallBackData<PerformancesList> callBack) {
        enqueue(service.getRecording(searchOptions(query, "performance", offset)), PerformancesList.class, callBack);
    }

    public void getUsers(String query, int offset, CallBackData<UsersList> callBack) {
        enqueue(service.getUsers(searchOptions(query, "user", offset)), UsersList.class, callBack);
    }

    public void getMyRecordings(String name, int offset, CallBackData<PerformancesList> callBack) {
        enqueue(service.getMyRecording(name, offsetOption(offset)), PerformancesList.class, callBack);
    }

    public void getFavorites(String name, int offset, CallBackData<PerformancesList> callBack) {
        enqueue(service.getMyFavorite(name, offsetOption(offset)), PerformancesList.class, callBack);
    }

    public void getCollab(String key, int offset, CallBackData<PerformancesList> callBack) {
        enqueue(service.getCollab(key, offsetOption(offset)), PerformancesList.class, callBack);
    }

    public void getPerformance(String key, CallBackData<Performance> callBack) {
        enqueue(service.getPerformance(key), Performance.class, callBack);
    }

    /**
     * Returns a new mutable map on each call so that searchOptions can add keys to it; for
     * example, offset 20 gives {offset=20}.
     */
    private static Map<String, String> offsetOption(int offset) {
        Map<String, String> options = new HashMap<>();
        options.put("offset", String.valueOf(offset));
        return options;
    }

    private static Map<String, String> searchOptions(String query, String type, int offset) {
        Map<String, String> options = offsetOption(offset);
        options.put("type", type);
        try {
            // URLEncoder form-encodes the query here; for example, "a b&c" becomes "a+b%26c".
            options.put("q", URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this exception is not expected. It is
            // rethrown unchecked rather than sending a request without "q".
            throw new IllegalStateException(e);
        }
        return options;
    }

    private static <T> void enqueue(Call<ResponseBody> call, final Class<T> type, final CallBackData<T> callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // data stays null when the status is not 2xx, when the body is missing, when
                // reading it throws, or when Gson throws. Gson also returns null for an empty
                // body. All of these cases reach onFail with the status code; for example, a 200
                // response with an empty body reports "HTTP 200".
                T data = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // string() consumes the whole body and closes it, so the body can be read
                        // only once.
                        data = new Gson().fromJson(response.body().string(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, such as a refused connection, arrive here instead of onResponse.
                // The message a Throwable gives can be null.
                callBack.onFail(t.getMessage());
            }
        });
    }
}
