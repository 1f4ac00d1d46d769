/*
 * Stand-in for the host IPTV app's portal API (not in the tree, can't be had), on Retrofit 2 with RxJava 2 (Maven Central). The portal's host
 * is named here (PORTAL); the reply's Date header becomes the session's real time.
 */
package service;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import session.SessionState;

public interface ApiService {
    String PORTAL = "https://portal.wiwyxuper.example/";
    Companion Companion = new Companion();

    @GET("api/portalCore/v8/dcs")
    Observable<String> requestDcs(@Query("tSessionID") String sessionId, @Query("authCode") String authCode,
            @Query("authVersion") String authVersion, @Query("deviceId") String deviceId,
            @Query("deviceFw") String deviceFw, @Query("deviceMacAddr") String mac, @Query("token") String token,
            @Query("userId") String userId);

    @GET("api/portalCore/v8/terminalAuth")
    Observable<String> terminalAuth(@Query("authVersion") String authVersion, @Query("authCode") String authCode,
            @Query("desinationCode") int desinationCode, @Query("schedulerType") String schedulerType);

    final class Companion {
        private ApiService service;

        public synchronized ApiService get() {
            if (service == null) {
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    java.util.Date date = response.headers().getDate("Date");
                    if (date != null) SessionState.INSTANCE.setRealTime(date.getTime());
                    return response;
                }).build();
                service = new Retrofit.Builder().baseUrl(PORTAL).client(client)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build().create(ApiService.class);
            }
            return service;
        }
    }
}
