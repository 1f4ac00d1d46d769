/*
 * Stand-in for the host IPTV app's account screen ("Mi cuenta"), which is not in the tree and can't be had; the home
 * screen's header button mIvPersonal opens it. It holds the host's share page (share.ShareAppFragment) and is the view
 * of the host's two portal steps: it keeps the signed-in session's token and user (i2.a, cc.m0) in the host's
 * preferences, where DcsPresenter reads them, asks TerminalAuthPresenter to authorize the terminal and, once it is,
 * DcsPresenter for the DCS data, and shows what each reports (layout activity_personal).
 */
package com.main.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.presenter.DcsPresenter;
import app.presenter.TerminalAuthPresenter;

import com.xuper.wiwyxuper.R;

import config.PrefKeys;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import share.ShareAppFragment;

import storage.Prefs;

import ui.DcsView;
import ui.TerminalAuthView;

import util.RxSchedulers;

public class PersonalActivity extends FragmentActivity implements DcsView, TerminalAuthView {
    /** The portal API version and this terminal's authorization: its code, destination and scheduler. */
    static final String AUTH_VERSION = "v8";
    static final String AUTH_CODE = "WX-AUTH-1";
    static final int DESTINATION = 1;
    static final String SCHEDULER = "box";

    private final PublishSubject<Object> destroyed = PublishSubject.create();
    private TextView status;
    private String authorized = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        status = findViewById(R.id.mTvAuthStatus);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mFlShare, new ShareAppFragment()).commit();
        }
        Prefs.INSTANCE.put(this, PrefKeys.INSTANCE.getTokenKey(), i2.a.a.k());
        Prefs.INSTANCE.put(this, PrefKeys.INSTANCE.getUserIdKey(), cc.m0.a.v().getUserIdentity());
        status.setText("Autorizando el terminal…");
        new TerminalAuthPresenter(this).requestAuth(AUTH_VERSION, AUTH_CODE, DESTINATION, SCHEDULER);
    }

    @Override
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.compose(RxSchedulers.<T>ioToMainScheduler()).takeUntil(destroyed);
    }

    @Override
    public void onAuthSuccess(String authVersion, String code, String data) {
        authorized = "Terminal autorizado (código " + code + ")\n";
        status.setText(authorized + "DCS…");
        new DcsPresenter(this).fetchDcsData(authVersion, AUTH_CODE, DESTINATION);
    }

    @Override
    public void onAuthFailed(String code) {
        status.setText("Autorización del terminal rechazada (" + code + ")");
    }

    @Override
    public void onDcsSuccess(String authVersion, String code, String body, int desinationCode) {
        status.setText(authorized + "DCS " + authVersion + ": código " + code + ", destino " + desinationCode);
    }

    @Override
    public void onDcsFailed(String code) {
        status.setText(authorized + "DCS rechazado (" + code + ")");
    }

    @Override
    protected void onDestroy() {
        destroyed.onNext(this);
        super.onDestroy();
    }
}
