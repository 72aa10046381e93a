/*
 * Runs on the UI thread after QR creation returned null. It calls showProgress with true and
 * re-enables the mode controls.
 */
package cn.mimerix.ui.activity;

class ShowErrorRunnable implements Runnable {
	final ServerAddressThread task;

	ShowErrorRunnable(ServerAddressThread serverAddressThread) {
		this.task = serverAddressThread;
	}

	@Override
	public void run() {
		this.task.handler.activity.showProgress(
				this.task.handler.activity, true);

		this.task.handler.activity.setModeEnabled(true);
	}
}
