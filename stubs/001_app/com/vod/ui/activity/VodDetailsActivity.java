/*
 * Stand-in for the host IPTV app's movie details screen (com.vod.ui.activity.VodDetailsActivity), which is not in
 * the tree. app.elvolia (MobileNativeUi, NativePreviewPlayback) reaches by name: the player view mPlayerWindow and
 * field c, the preview fragment, with its video view z1, Oc (play), Bc (pause) and g1 (paused by the user).
 */
package com.vod.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vod.view.VodPlayerWindow;
import com.xuper.wiwyxuper.R;

public class VodDetailsActivity extends Activity {
    public static final class Preview {
        VodPlayerWindow z1;
        boolean g1;

        void Oc() { z1.setPlaying(true); }

        void Bc() { z1.setPlaying(false); }
    }

    final Preview c = new Preview();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VodPlayerWindow player = new VodPlayerWindow(this);
        player.setId(R.id.mPlayerWindow);
        setContentView(player);
        c.z1 = player;
        c.Oc();
    }
}
