/*
 * Confirmation screen for an incoming connection that turns the screen on and shows above the lock
 * screen. onCreate starts a 30-second countdown in one-second ticks and puts this instance into
 * MimeRixService.verifyDialogs under the connect_ip extra. Confirm, cancel and the back key set
 * verifyResult and finish. onDestroy cancels the countdown and turns any still-undecided result
 * into a refusal. onResume starts VerifyAlert each time the screen comes to the front and only
 * logs a failure.
 */
package cn.mimerix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.m15.mimerix.R;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.utils.VerifyAlert;

/**
 * Asks the user to accept an incoming connection. verifyResult is 0 while undecided, 1 when
 * confirmed and -1 when refused. MimeRixService keeps this instance in verifyDialogs under the
 * peer's IP.
 */
public class VerifyDialogActivity extends Activity implements OnClickListener {

    public int verifyResult = 0;

    TextView countdownText;
    private CountDownTimer countDownTimer;
    private String connectIp;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Cancel:
                verifyResult = -1;
                finish();
                break;

            case R.id.button_Confirm:
                verifyResult = 1;
                finish();
                break;

            default:
                break;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_verify_dialog);

        Button connectButton = (Button) findViewById(R.id.button_Confirm);
        Button cancelButton = (Button) findViewById(R.id.button_Cancel);
        TextView messageText = (TextView) findViewById(R.id.text_message);
        countdownText = (TextView) findViewById(R.id.text_countdown);

        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with connect_ip. The same IP is the key in
        // verifyDialogs.
        connectIp = bundle.getString("connect_ip");

        String message = getString(R.string.confirm_connect_hint);
        messageText.setText(message);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs for 30000 ms with a tick every 1000 ms, about thirty ticks. The timer is kept so
        // onDestroy can cancel it.
        countDownTimer = new VerifyCountDownTimer(this, 30 * 1000, 1 * 1000).start();
        // Registered after the countdown starts, so the service can look this dialog up by the
        // peer's IP.
        MimeRixService.verifyDialogs.put(connectIp, this);
    }

    @Override
    protected void onDestroy() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Leaving without a choice counts as a refusal, so verifyResult is never 0 after destroy.
        if (verifyResult == 0) {
            verifyResult = -1;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed by returning true and counts as a refusal. Other keys return
                // false without calling super.
                result = true;

                verifyResult = -1;
                finish();
                break;

            default:
                break;
        }

        return result;
    }


    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onResume() {

        super.onResume();

        try {
            // Runs on every resume, not only the first. A failure is logged so the dialog still
            // shows.
            VerifyAlert.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
