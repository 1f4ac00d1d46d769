/*
 * HomeSession.resumeExistingTask decides first; only when it returns false is the welcome screen
 * started, carrying over the launching intent's extras.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Renderless entry point that resumes an existing task or opens the welcome
 * screen, then finishes itself.
 */
public final class StartupEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme_NoDisplay requires the activity to finish before onResume, which the finally block
        // ensures.
        setTheme(android.R.style.Theme_NoDisplay);
        super.onCreate(savedInstanceState);
        try {
            if (!HomeSession.resumeExistingTask(this)) {
                Intent welcome = new Intent().setClassName(
                    getPackageName(),
                    "com.interactive.brasiliptv.ui.activity.WelcomeActivity");
                Intent source = getIntent();
                if (source != null && source.getExtras() != null) {
                    welcome.putExtras(source.getExtras());
                }
                startActivity(welcome);
            }
        } finally {
            finish();
        }
    }
}
