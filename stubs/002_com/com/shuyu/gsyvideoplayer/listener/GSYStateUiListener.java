/*
 * Stand-in for GSYVideoPlayer's state listener (GSYVideoPlayer is not served by Maven Central): told each player state.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onPlayStateChanged(int state);
}
