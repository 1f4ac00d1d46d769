/*
 * Work queued for the main looper's next idle moment. Kind 4 (the phone player, once its player
 * mode shows): drops the idle HTTP connections of the API and P2P clients, so the new stream's
 * requests open fresh ones. Runs once (returns false).
 */
package idle;

import android.os.MessageQueue;

import com.fenletra.common.http.ApiConfig;
import com.fenletra.common.manager.PPManager;

public final class IdleHandlerTask implements MessageQueue.IdleHandler {
    public final int kind;

    public IdleHandlerTask(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean queueIdle() {
        ApiConfig.INSTANCE.cleanConnectionPool();
        PPManager.Companion.getInstance().cleanConnectionPool();
        return false;
    }
}
