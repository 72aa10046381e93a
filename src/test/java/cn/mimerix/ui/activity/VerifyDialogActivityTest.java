/*
 * Checks the connection confirm dialog. It is opened with a connect_ip extra, shows the hint text
 * and a countdown in seconds, and registers itself in MimeRixService.verifyDialogs under that
 * address. It finishes with verifyResult 1 when confirmed, and -1 when cancelled or when the
 * countdown runs out. The main looper's clock is advanced with idleFor, so tens of seconds of
 * countdown cost no real time.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.R;

/** Issue 7, job 6: the connection confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class VerifyDialogActivityTest {

    private static VerifyDialogActivity open(String ip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyDialogActivity.class)
                .putExtra("connect_ip", ip);
        VerifyDialogActivity a = Robolectric.buildActivity(VerifyDialogActivity.class, intent).setup().get();
        // Running the posted tasks here puts the first countdown value on screen before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void showsTheMessageCountsDownAndConfirmAccepts() {
        VerifyDialogActivity a = open("10.0.0.7");
        TextView countdown = (TextView) a.findViewById(R.id.text_countdown);

        assertEquals(a.getString(R.string.confirm_connect_hint),
                ((TextView) a.findViewById(R.id.text_message)).getText().toString());
        // It reads 29 s right after opening and 19 s ten virtual seconds later, so the countdown
        // drops by one each second.
        assertEquals("29 s", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("19 s", countdown.getText().toString());
        assertSame(a, MimeRixService.verifyDialogs.get("10.0.0.7"));

        a.findViewById(R.id.button_Confirm).performClick();

        assertEquals(1, a.verifyResult);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelAndTheTimeOutRefuse() {
        VerifyDialogActivity cancelled = open("10.0.0.8");
        cancelled.findViewById(R.id.button_Cancel).performClick();
        assertEquals(-1, cancelled.verifyResult);
        assertTrue(cancelled.isFinishing());

        VerifyDialogActivity waited = open("10.0.0.9");
        // The dialog is still open after 29 s and finished after 31 s in all, so the timeout fires
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(waited.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, waited.verifyResult);
        assertTrue(waited.isFinishing());
    }
}
