/*
 * Stand-in for the host IPTV app's home screen, which is not in the tree and can't be had. app.elvolia recognises it
 * by class name (PrimeViewStartupProvider attaches StartupLoading to it) and finds its views by id name: the header
 * bar with the bell mImgMessage, the section menu mGridTab, and the section pager mViewPager holding the live channel
 * list mLvChannelList (layout activity_home). Like the host, it hands every key to the hook StartupLoading.dispatch
 * first, called by name as WelcomeActivity.hook does.
 */
package com.main.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.interactive.brasiliptv.ui.activity.WelcomeActivity;

public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.xuper.wiwyxuper.R.layout.activity_home);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Boolean.TRUE.equals(WelcomeActivity.hook("app.elvolia.StartupLoading", "dispatch", this, event))) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
