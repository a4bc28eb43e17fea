/*
 * Builds one shared Retrofit client whose OkHttp interceptor adds language, country and time zone
 * headers to every outgoing request, plus an Authorization header when a token is stored. The
 * first call to instance() creates the client from the Constants API URL with a Gson converter,
 * and later calls return that same object from the static field. Every response passes through
 * handleResponse, which posts a ForceLogOut event on the default EventBus for status 401 and
 * otherwise leaves the response as it is.
 */
package my.sydario.networking.api;

import my.sydario.Constants;
import my.sydario.Utils.HafizSettings;
import my.sydario.Utils.UserSettings;
import my.sydario.events.AppEvents;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

class APIRequest {

    /**
     * Null until the first instance() call, and after that the one client that every caller
     * receives.
     */
    private static Retrofit retrofit = null;

    static Retrofit instance() {
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The settings are read inside the lambda on each request, not when the client is
            // built, so a token saved or cleared later changes the headers of later requests
            // without rebuilding Retrofit.
            Interceptor interceptor = chain -> {
                Request original = chain.request();
                Request request;
                Timber.d("Fetching url: %s", original.url());

                if (!HafizSettings.INSTANCE.getHafizToken().equals("")) {
                    request = original.newBuilder()
                            .header("Authorization", "Token " + HafizSettings.INSTANCE.getHafizToken())
                            .header("Language", UserSettings.INSTANCE.getUserAppLanguage())
                            .header("Country", UserSettings.INSTANCE.getUserAppCountry())
                            .header("Timezone", UserSettings.INSTANCE.getUserAppTimeZone())
                            .method(original.method(), original.body())
                            .build();

                    // the token is left out of the log
                    Timber.d("Fetching headers: %s", request.headers().newBuilder().removeAll("Authorization").build());

                    Response response = chain.proceed(request);
                    return handleResponse(response);
                } else {
                    // Without a token only the three locale headers are set, so calls made before
                    // sign-in go out with no Authorization header.
                    request = original.newBuilder()
                            .method(original.method(), original.body())
                            .header("Language", UserSettings.INSTANCE.getUserAppLanguage())
                            .header("Country", UserSettings.INSTANCE.getUserAppCountry())
                            .header("Timezone", UserSettings.INSTANCE.getUserAppTimeZone())
                            .build();

                    Timber.d("Fetching headers: %s", request.headers());

                    Response response = chain.proceed(request);
                    return handleResponse(response);
                }


            };
            httpClient.addInterceptor(interceptor);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.INSTANCE.getAPI_URL())
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * The response is returned unchanged so the caller still sees the 401 status, and the logout
     * event is only an added side effect.
     */
    static Response handleResponse(Response response) {
        Timber.d("Fetched response code: %s", response.code());
        // catching 401 request to log out the user
        if (response.code() == 401) {
            // event for log out
            EventBus.getDefault().post(new AppEvents.ForceLogOut());
        }
        return response;
    }
}
