package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.elvolia.ShareApp;

import com.mine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host share page with the patch: each entry shows its layout with the download link and its QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppFragmentTest {
    @Test
    public void entriesShowTheirLayoutWithTheLink() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareAppFragment page = new ShareAppFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = host.findViewById(R.id.recyclerView);
        // the first showing already binds the TV layout
        assertEquals(ShareApp.URL, ((TextView) host.findViewById(R.id.mTvDownloadApkUrl)).getText().toString());

        entries.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView phoneLink = host.findViewById(R.id.mTvPhoneDownloadApkUrl);
        assertEquals(ShareApp.URL, phoneLink.getText().toString());
        assertEquals(View.GONE, ((View) host.findViewById(R.id.mTvDownloadApkUrl).getParent()).getVisibility());

        entries.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvLink = host.findViewById(R.id.mTvDownloadApkUrl);
        assertEquals(ShareApp.URL, tvLink.getText().toString());
        assertEquals(View.VISIBLE, ((View) tvLink.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) phoneLink.getParent()).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.mTvTipsTwo).getVisibility());
        assertNotNull(((View) tvLink.getParent()).findViewWithTag("wiwyxuper-downloader-method"));
        assertNotNull(((ImageView) host.findViewById(R.id.mImgQrCode)).getDrawable());
    }
}
