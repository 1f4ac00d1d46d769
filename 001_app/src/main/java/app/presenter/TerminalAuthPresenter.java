/*
 * Sends a terminal authorization request through the auth API and ties the subscription to the
 * view's lifecycle. The reply becomes either a success callback carrying a decoded code or a
 * failure callback carrying a mapped error code. Every callback casts the constructor's view back
 * to its concrete view type, so the view must be that type.
 */
package app.presenter;

import api.AuthApi;

import com.request.result.TerminalAuthResult;

import common.Checks;

import ext.ErrorMapper;
import ext.Extensions;

import rx.BaseObserver;

import ui.TerminalAuthView;

import wiwy.CodeDecoder;

public final class TerminalAuthPresenter extends BasePresenter {
    private final String TAG = TerminalAuthPresenter.class.getSimpleName();

    public TerminalAuthPresenter(TerminalAuthView view) {
        super(view);
    }

    public final void requestAuth(String authVersion, String authCode, int desinationCode, String schedulerType) {
        // The four arguments go to the API unchanged, and the lifecycle binding lets the view end
        // the subscription when it goes away.
        Extensions.withLifecycle(AuthApi.Companion.get().terminalAuth(authVersion, authCode, desinationCode, schedulerType), ((TerminalAuthView) getView()).bindToLifecycle())
                .subscribe(new BaseObserver() {
                    public void onAuthResult(TerminalAuthResult t) {
                        super.onNext(t);
                        // A null or blank payload counts as no result, and then the view gets no
                        // callback at all.
                        boolean success = !(t.getData() == null || Extensions.isBlank(t.getData()));
                        if (success) {
                            String code = CodeDecoder.decode(t.getData());
                            // When decoding yields a blank string, the literal "unknown" is sent
                            // instead, and the raw payload is still passed alongside it.
                            if (Extensions.isBlank(code)) {
                                code = "unknown";
                            }
                            ((TerminalAuthView) TerminalAuthPresenter.this.getView()).onAuthSuccess(authVersion, code, t.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Every error, whatever its type, is turned into one code string by the
                        // mapper and goes to the view's failure callback.
                        String portal200001 = ErrorMapper.toErrorCode(e, "EA7", "EA9", "500");
                        Checks.areEqual(portal200001, "portal200001");
                        ((TerminalAuthView) TerminalAuthPresenter.this.getView()).onAuthFailed(portal200001);
                    }

                    // Routes the untyped callback to the typed handler.
                    @Override
                    public void onNext(Object o) {
                        onAuthResult((TerminalAuthResult) o);
                    }
                });
    }
}
