/*
 * Runs on the UI thread with the byte sums from ProgressTimerTask and acts only while
 * activity.timerStarted is set. When done equals total it clears the flag, stops the timer and
 * animators, hides the percentage and the four dots, and shows the tip, connect icon and back
 * button; otherwise it only updates the percentage.
 */
package cn.mimerix.ui.activity;

import android.view.View;

class ProgressTextUpdater implements Runnable {
	final ProgressTimerTask progressTask;
	final Long totalSize;
	final Long doneSize;
	
	ProgressTextUpdater(ProgressTimerTask progressTask, Long totalSize, Long doneSize) {
		this.progressTask = progressTask;
		this.totalSize = totalSize;
		this.doneSize = doneSize;
	}
	
	@Override
	public void run() {
		// Updates queued after completion find the flag cleared and do nothing.
		if (this.progressTask.activity.timerStarted) {
			// Compares with longValue because == on two Long objects compares references, not
			// amounts.
			if (this.totalSize.longValue() == this.doneSize.longValue()) {
				this.progressTask.activity.timerStarted = false;
				this.progressTask.activity.stopUpdateTimer();
				this.progressTask.activity.stopAnimators();
				
				// With no sizes recorded yet, both sums are 0, so this branch runs and the guard
				// sets 0%.
				long percent = (this.totalSize != 0) ? (this.doneSize * 100 / this.totalSize) : 0;
				
				this.progressTask.activity.percentText.setText(percent + "%");
				
				this.progressTask.activity.percentText.setVisibility(View.GONE);
				this.progressTask.activity.dotOne.setVisibility(View.GONE);
				this.progressTask.activity.dotTwo.setVisibility(View.GONE);
				this.progressTask.activity.dotThree.setVisibility(View.GONE);
				this.progressTask.activity.dotFour.setVisibility(View.GONE);
				
				this.progressTask.activity.tipText.setVisibility(View.VISIBLE);
				this.progressTask.activity.connectIcon.setVisibility(View.VISIBLE);
				this.progressTask.activity.backButton.setVisibility(View.VISIBLE);
			} else {
				// Multiplying before dividing keeps the integer result exact to the percent: 3 of
				// 8 bytes gives 300 / 8 = 37%.
				long percent = this.doneSize * 100 / this.totalSize;
				this.progressTask.activity.percentText.setText(percent + "%");
			}
		}
	}
}
