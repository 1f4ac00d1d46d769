package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.ObservableTransformer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import session.SessionState;
import standin.PortalStandIn;
import standin.StandIns;
import storage.Prefs;
import ui.DcsView;
import ui.TerminalAuthView;

/** The host presenters against the portal's stand-in: each reply becomes the view call the presenter makes of it. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    private StandIns server;
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = StandIns.start().serve(new PortalStandIn(Map.of("A1", "payload-1"), Map.of("u7", "tok-7")),
                PortalStandIn.HOSTS);
        Prefs.INSTANCE.put(RuntimeEnvironment.getApplication(), "user_id", "u7");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private final class Views implements DcsView, TerminalAuthView {
        @Override public <T> ObservableTransformer<T, T> bindToLifecycle() { return upstream -> upstream; }
        @Override public void onDcsSuccess(String version, String code, String body, int destination) {
            calls.add("dcs " + version + " " + code + " " + body + " " + destination);
        }
        @Override public void onDcsFailed(String code) { calls.add("dcs failed " + code); }
        @Override public void onAuthSuccess(String version, String code, String data) {
            calls.add("auth " + version + " " + code + " " + data);
        }
        @Override public void onAuthFailed(String code) { calls.add("auth failed " + code); }
    }

    @Test
    public void dcsReplyReachesTheViewWithTheUndecodedCodeAndStampsTheReply() throws Exception {
        Prefs.INSTANCE.put(RuntimeEnvironment.getApplication(), "token", "tok-7");
        new DcsPresenter(new Views()).fetchDcsData("v8", "A1", 3);
        // the hidden decoder's stand-in decodes nothing, so the code is the presenter's "unknown"
        assertEquals("dcs v8 unknown payload-1 3", calls.poll(20, TimeUnit.SECONDS));
        assertTrue(SessionState.INSTANCE.getRealTime() > 0);
        assertTrue((Long) Prefs.INSTANCE.get(RuntimeEnvironment.getApplication(), "dcs_realtime", 0L) > 0);
    }

    @Test
    public void dcsUnauthorizedBecomesDcs0001() throws Exception {
        Prefs.INSTANCE.put(RuntimeEnvironment.getApplication(), "token", "expired");
        new DcsPresenter(new Views()).fetchDcsData("v8", "A1", 3);
        assertEquals("dcs failed DCS0001", calls.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void terminalAuthReplyAndRefusalReachTheView() throws Exception {
        TerminalAuthPresenter presenter = new TerminalAuthPresenter(new Views());
        presenter.requestAuth("v8", "A1", 3, "box");
        assertEquals("auth v8 unknown payload-1", calls.poll(20, TimeUnit.SECONDS));
        presenter.requestAuth("v8", "B2", 3, "box");
        assertEquals("auth failed 401", calls.poll(20, TimeUnit.SECONDS));
    }
}
