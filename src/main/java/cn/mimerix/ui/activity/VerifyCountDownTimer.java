/*
 * Counts down on a VerifyDialogActivity. Each tick shows the whole seconds left, and when time
 * runs out it sets verifyResult to -1 and finishes the activity.
 */
package cn.mimerix.ui.activity;

import android.os.CountDownTimer;

import cn.m15.mimerix.R;

class VerifyCountDownTimer extends CountDownTimer {
	final VerifyDialogActivity activity;

	VerifyCountDownTimer(VerifyDialogActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		this.activity.verifyResult = -1;
		this.activity.finish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.activity.countdownText
		.setText(this.activity.getString(R.string.verify_countdown_text,millisUntilFinished / 1000));
	}
}
