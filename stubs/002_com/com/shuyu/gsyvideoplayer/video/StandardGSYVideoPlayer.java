/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the video player view; GSYVideoPlayer is not served by Maven
 * Central). Its engine decodes video natively, a device that does not run here: this view inflates the subclass's
 * layout, keeps the URL and headers it is set up with, and on startPlayLogic opens that URL (preparing, 1): an answer
 * of 2xx makes it playing (2), anything else an error (7). Pause (5) and resume follow the calls; each state goes to
 * the GSYStateUiListener. The start button toggles play and pause; fullscreen is a flag.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;
    /** The player that last started, as the engine's manager keeps it. */
    public static StandardGSYVideoPlayer current;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl = "";
    protected Map<String, String> mMapHeadData = Collections.emptyMap();
    protected boolean mIfCurrentIsFullscreen;
    private GSYStateUiListener stateUiListener;
    private View startButton;
    private View fullscreenButton;
    private int playRequest;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        startButton = findViewById(getResources().getIdentifier("start", "id", context.getPackageName()));
        fullscreenButton = findViewById(getResources().getIdentifier("fullscreen", "id", context.getPackageName()));
        if (startButton != null) startButton.setOnClickListener(this);
    }

    public int getLayoutId() {
        return 0;
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public View getStartButton() {
        return startButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        mUrl = url;
        mMapHeadData = mapHeadData;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        current = this;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        final int request = ++playRequest;
        final String url = mUrl;
        final Map<String, String> headers = mMapHeadData;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int state = CURRENT_STATE_ERROR;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (connection.getResponseCode() / 100 == 2) state = CURRENT_STATE_PLAYING;
            } catch (Exception ignored) {
            } finally {
                if (connection != null) connection.disconnect();
            }
            final int result = state;
            main.post(() -> {
                if (request == playRequest && mCurrentState == CURRENT_STATE_PREPAREING) setStateAndUi(result);
            });
        }).start();
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void release() {
        playRequest++;
        if (current == this) current = null;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mIfCurrentIsFullscreen = true;
        return this;
    }

    public void onBackFullscreen() {
        mIfCurrentIsFullscreen = false;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        stateUiListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
        else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume();
        else if (!mUrl.isEmpty()) startPlayLogic();
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (stateUiListener != null) stateUiListener.onPlayStateChanged(state);
    }
}
