/*
 * Stand-in for the host IPTV app's authorization API (not in the tree, can't be had): the portal's terminalAuth reply, a JSON object, read into
 * a TerminalAuthResult.
 */
package api;

import com.request.result.TerminalAuthResult;

import io.reactivex.Observable;

import org.json.JSONObject;

import service.ApiService;

public final class AuthApi {
    public static final Companion Companion = new Companion();
    private static final AuthApi INSTANCE = new AuthApi();

    public static final class Companion {
        public AuthApi get() {
            return INSTANCE;
        }
    }

    public Observable<TerminalAuthResult> terminalAuth(String authVersion, String authCode, int desinationCode,
            String schedulerType) {
        return ApiService.Companion.get().terminalAuth(authVersion, authCode, desinationCode, schedulerType)
                .map(body -> new TerminalAuthResult(new JSONObject(body).optString("data", null)));
    }
}
