/*
 * Polls every 100 ms on its own thread, for at most 300 tries (about 30 seconds), until the
 * hotspot reports enabled. If state is back to 0 by then, it calls stopAp, so a stop issued while
 * the hotspot was still starting takes effect.
 */
package unnamed;

import cn.m15.mimerix.utils.WifiHelper;

class ApStartWaiter implements Runnable {
    final HotspotManager manager;

    ApStartWaiter(HotspotManager hotspotManager) {
        this.manager = hotspotManager;
    }

    public void run() {
        int i = 0;

        while (!WifiHelper.isApEnabled(this.manager.context)) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ++i;
            if (i == 300) {
                break;
            }
        }

        if (this.manager.state == 0) {
            this.manager.stopAp();
        }

    }
}
