/*
 * Starts the launcher, opens its drawer, taps the update row (2) or the feedback row (3), and
 * checks the toast or the intent that follows. The private pick helper builds a fresh activity on
 * every call, so each tap starts from a closed drawer. Network and account state on the shadowed
 * system services is changed between taps to reach each branch.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.android.providers.media.MediaIndexProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.m15.mimerix.R;

/** Issue 7, job 7: the drawer's update and feedback rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerRowsTest {

    private Context app;

    @Before
    public void phone() {
        // The media index provider and a device id must be in place before any activity is built,
        // since the launcher reads them as it starts.
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** Opens the drawer, taps a row, and draws frames until the drawer has slid shut. */
    private static SelectActivity pick(int row) {
        SelectActivity a = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // false opens the drawer without its animation, so the row list is shown at once.
        a.drawerLayout.openDrawer(Gravity.START, false);
        ListView list = (ListView) a.findViewById(R.id.drawer_list);
        // The row view comes from the adapter with no recycled view; both position and id are the
        // row number.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        View screen = a.getWindow().getDecorView();
        // The canvas matches the decor view's size; drawing it is what moves the drawer's closing
        // animation forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 60 frames of 16 ms each, about one second, stopping as soon as the drawer
        // reports it is closed.
        for (int frame = 0; frame < 60 && a.drawerOpen; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Action rows select no tab, so the current tab index stays at -1.
        assertEquals(-1, a.currentTabIndex);
        return a;
    }

    @Test
    public void updateRowChecksForAnUpdateOnlyWithANetwork() {
        // With the default network active, the check goes ahead and reports that no update service
        // is available.
        pick(2);
        assertEquals("Update check: no update service is available", ShadowToast.getTextOfLatestToast());

        // With the default network marked inactive, the same row shows the not-detected message
        // instead of checking.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        pick(2);
        assertEquals(app.getString(R.string.network_not_detected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRowMailsWithoutAGoogleAccountAndOpensTheCommunityWithOne() {
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

        // With no Google account, the feedback row starts a chooser wrapping a mailto SENDTO
        // intent.
        Intent chooser = shadowOf(pick(3)).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Adding an account of type com.google switches the same row to an https VIEW intent.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        Intent community = shadowOf(pick(3)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https", community.getData().getScheme());
    }
}
