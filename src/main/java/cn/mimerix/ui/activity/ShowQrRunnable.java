/*
 * Runs on the UI thread. It puts the qrBitmap just built by ServerAddressThread into qrView, calls
 * showProgress with false and re-enables the mode controls.
 */
package cn.mimerix.ui.activity;

class ShowQrRunnable implements Runnable {
	final ServerAddressThread task;

	ShowQrRunnable(ServerAddressThread serverAddressThread) {
		this.task = serverAddressThread;
	}

	@Override
	public void run() {
		this.task.handler.activity.qrView
				.setImageBitmap(this.task.handler.activity.qrBitmap);
		
		this.task.handler.activity.showProgress(
				this.task.handler.activity, false);
		
		this.task.handler.activity.setModeEnabled(true);
	}
}
