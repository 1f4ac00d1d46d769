/*
 * The player screen's analytics: once a match (and its sport) is bound, the screen's page is
 * reported alive at once, without waiting for BaseActivity's 30 s keep-alive timer.
 */
package playerui;

import com.fenletra.common.base.BaseActivity;
import com.fenletra.common.proto.common.PBSportType;

public final class PlayerAnalytics {
    public final BaseActivity activity;

    public PlayerAnalytics(BaseActivity activity) {
        this.activity = activity;
    }

    public void bindSportType(PBSportType sportType) {
        if (sportType != null && activity.getMGA() != null) {
            activity.getMGA().reportAppAlive(activity.getPageTag());
        }
    }
}
