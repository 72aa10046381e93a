package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.m15.mimerix.R;

/** Issue 7, job 5: each invite row starts its intent. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /**
     * Returns the next started intent, or null when the tap started nothing.
     */
    private static Intent tap(InviteActivity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachRowStartsItsIntent() throws Exception {
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.Share");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(facebook, filter);
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();

        // Invite rows start a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent sms = tap(a, R.id.invite_list, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").startsWith(a.getString(R.string.invite_download_text)));

        Intent mail = tap(a, R.id.invite_list, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(a.getString(R.string.share_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent apk = tap(a, R.id.invite_list, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, apk.getAction());
        // The apk row shares the app's own installed file, found through its sourceDir.
        assertEquals(Uri.fromFile(new File(a.getApplicationInfo().sourceDir)),
                apk.getParcelableExtra(Intent.EXTRA_STREAM));

        // Share rows start their intent directly, with the target package set.
        Intent share = tap(a, R.id.share_list, 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        // The referrer parameter is URL-encoded inside the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=utm_source%3DMimeRix_fb%26"));

        // With no Twitter app registered, nothing starts and a toast explains why.
        assertNull(tap(a, R.id.share_list, 1));
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
    }
}
