/*
 * Stand-in for the host IPTV app's general search screen, which is not in the tree: its search keyboard panel
 * (LeftkeybordView) over the channel catalog. Like the host's patched panel it has VoiceSearch add its microphone,
 * starts on the microphone and lets VoiceSearch move between the input and the microphone.
 */
package com.main.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import app.elvolia.VoiceSearch;

import c8.f;

import com.module.view.LeftkeybordView;

public class SearchActivity extends Activity {
    public LeftkeybordView panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f.a.load();
        panel = new LeftkeybordView(this);
        setContentView(panel);
        VoiceSearch.attach(panel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VoiceSearch.focusMicrophone(panel);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return VoiceSearch.keyboardKey(panel, event) || super.dispatchKeyEvent(event);
    }
}
