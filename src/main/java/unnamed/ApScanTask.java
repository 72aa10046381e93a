/*
 * Runs on a worker thread started by HotspotManager.scanAps. It turns Wi-Fi on, starts a scan,
 * then polls the scan results once a second, for up to ten tries, collecting SSIDs that start with
 * the app's hotspot prefix. Whatever it gathered, possibly an empty list, goes to every registered
 * listener.
 */
package unnamed;

import android.net.wifi.ScanResult;

import cn.m15.mimerix.utils.WifiHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ApScanTask implements Runnable {
    final HotspotManager manager;

    ApScanTask(HotspotManager hotspotManager) {
        this.manager = hotspotManager;
    }

    public void run() {
        ArrayList results = new ArrayList();
        // If Wi-Fi cannot be enabled or the scan cannot start, polling is skipped and listeners
        // receive an empty list.
        if (this.manager.enableWifi() && WifiHelper.startWifiScan(this.manager.context)) {

            int i = 0;
            while (true) {
                if (i < 10) {
                    try {
                        Thread.sleep(1000L);
                        ++i;
                        List scanResults = WifiHelper.getScanResults(this.manager.context);
                        if (scanResults != null) {
                            Iterator iterator = scanResults.iterator();

                            while (iterator.hasNext()) {
                                ScanResult scanResult = (ScanResult) iterator.next();
                                if (scanResult.SSID.startsWith("_ZeroLauncher_")) {
                                    results.add(scanResult.SSID);
                                }
                            }

                            // Polling stops at the first poll with any match; polls without a
                            // match continue until the tenth try.
                            if (results.size() > 0) {
                                break;
                            }
                        }
                        continue;
                    } catch (Exception e) {
                        // An interrupted sleep or any other failure ends polling with what has
                        // been found so far.
                        e.printStackTrace();
                    }
                }

                break;
            }
        }

        this.manager.notifyListeners(results);
    }
}
