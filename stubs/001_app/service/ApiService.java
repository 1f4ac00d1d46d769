/*
 * Stand-in for the host IPTV app's portal API (not in the tree, can't be had), on Retrofit 2 with RxJava 2 (Maven Central). The portal's host
 * is named here (PORTAL); the reply's Date header becomes the session's real time. Like the host's patched client, its
 * connection hooks hand TvActivationRoute each request's path, with the portal's host as the scope: the address that
 * carried a request, and the looked-up addresses of the next one to put in order.
 */
package service;

import app.elvolia.TvActivationRoute;

import io.reactivex.Observable;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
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

    @GET("api/portalCore/v8/login")
    Observable<String> login(@Query("token") String token);

    final class Companion {
        /** The path of the request this thread is making, for the name lookup it leads to. */
        private static final ThreadLocal<String> PATH = new ThreadLocal<>();
        private ApiService service;

        public synchronized ApiService get() {
            if (service == null) {
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                    PATH.set(chain.request().url().encodedPath());
                    Response response = chain.proceed(chain.request());
                    java.util.Date date = response.headers().getDate("Date");
                    if (date != null) SessionState.INSTANCE.setRealTime(date.getTime());
                    return response;
                }).dns(host -> TvActivationRoute.prioritize(PATH.get(), host, Dns.SYSTEM.lookup(host)))
                        .eventListener(new EventListener() {
                            @Override
                            public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
                                TvActivationRoute.remember(call.request().url().encodedPath(),
                                        call.request().url().host(), address, proxy);
                            }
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
