package app.elvolia;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StreamDrmTest {
    @Test
    public void aLicenseIsAServerUrlOrInlineClearKeysThatBecomeTheLocalResponse() throws Exception {
        assertTrue(StreamDrm.remote("HTTPS://license.example/clearkey"));
        assertFalse(StreamDrm.remote("00ff10:0a0b0c"));
        JSONObject key = new JSONObject(new String(StreamDrm.clearKeyResponse("00ff10:fbff0c"),
                StandardCharsets.UTF_8)).getJSONArray("keys").getJSONObject(0);
        assertEquals("oct", key.getString("kty"));
        assertEquals("AP8Q", key.getString("kid"));
        assertEquals("-_8M", key.getString("k"));
    }
}
