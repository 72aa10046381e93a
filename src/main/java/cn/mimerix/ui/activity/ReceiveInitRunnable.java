/*
 * Calls the activity's refreshList each time it runs, on whatever thread runs it.
 */
package cn.mimerix.ui.activity;

class ReceiveInitRunnable implements Runnable {
	final ReceiveActivity activity;
	
	ReceiveInitRunnable(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.refreshList();
	}
}
