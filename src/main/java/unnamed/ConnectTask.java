/*
 * Runs HotspotManager.connectNetwork off the main thread for the SSID the manager last recorded;
 * the boolean result is discarded.
 */
package unnamed;

import android.os.AsyncTask;

class ConnectTask extends AsyncTask {
    final HotspotManager owner;

    ConnectTask(HotspotManager hotspotManager) {
        super();
        this.owner = hotspotManager;
    }

    protected Void connectInBackground(Void... voidArr) {
        this.owner.connectNetwork(this.owner.ssid);
        return null;
    }

    protected Object doInBackground(Object[] objArr) {
        return connectInBackground((Void[])objArr);
    }
}
