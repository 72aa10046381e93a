/*
 * Single shared controller for the device's Wi-Fi and its own hotspot. It switches between hosting
 * a hotspot, named from a prefix, a preference and the device id, and joining another device's
 * hotspot. Joining and enabling Wi-Fi are done by polling with sleeps and block for seconds, so
 * connectWifi, connectNetwork and enableWifi belong off the main thread; scanAps and startAp start
 * their own threads. refreshState records the Wi-Fi on/off state and the current SSID so that
 * restoreState can later return the radio to that state.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.utils.WifiHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotspotManager {
    Context context;
    public final WifiManager wifiManager;
    public final WifiManager.MulticastLock multicastLock;
    /**
     * Set to 1 after startAp turns the hotspot on and to 0 after stopAp or a failed start;
     * ApStartWaiter reads it from another thread, hence volatile.
     */
    volatile int state;
    // Added and removed on the main thread while the scan worker notifies them.
    private CopyOnWriteArrayList listeners;
    /**
     * SSID of the network joined when refreshState last ran, with quotes stripped; restoreState
     * rejoins it.
     */
    String ssid;
    private static HotspotManager instance;
    /**
     * Stays null until refreshState runs; restoreState treats null as nothing to restore.
     */
    private Boolean wifiEnabled;

    /**
     * Creates the multicast lock tagged with the package name; it is exposed here but not
     * acquired.
     */
    private HotspotManager(Context paramContext) {
        this.context = paramContext;
        this.wifiManager = ((WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE));
        this.multicastLock = this.wifiManager.createMulticastLock(paramContext.getPackageName());
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized HotspotManager getInstance(Context paramContext){
        if (instance == null)
            instance = new HotspotManager(paramContext);
        return instance;
    }

    /**
     * Called from the ApScanTask thread; the copy-on-write list lets listeners be added or removed
     * during the loop without breaking it.
     */
    void notifyListeners(ArrayList paramArrayList) {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext()) {
            ScanListener listener = (ScanListener) localIterator.next();
            if (listener != null)
                listener.onScanResult(paramArrayList);
        }
    }

    /**
     * True when the hotspot SSID the system reports matches the name this device would use.
     */
    private boolean isOwnDevice() {
        return WifiHelper.getApSsid(this.context).equals(getApName());
    }

    private void updateWifiState() {
        this.wifiEnabled = Boolean.valueOf(this.wifiManager.isWifiEnabled());
    }

    private void updateSsid() {
        WifiInfo localWifiInfo = WifiHelper.getConnectionInfo(this.context);
        if (localWifiInfo != null) {
            this.ssid = localWifiInfo.getSSID();
            if (this.ssid != null)
                this.ssid = this.ssid.replace("\"", "");
        }
    }

    /**
     * The name is the prefix, then the ap_name preference (default: the manufacturer), then the
     * last three characters of the device id. For example, preference "Phone" and an id ending in
     * 789 give _ZeroLauncher_Phone789. The device id must be at least three characters long.
     */
    public String getApName() {
        String deviceId = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        int i = deviceId.length();
        String suffix = deviceId.substring(i - 3, i);
        return "_ZeroLauncher_" + PreferenceManager.getDefaultSharedPreferences(this.context).getString("ap_name", Build.MANUFACTURER) + suffix;
    }

    /**
     * A listener that is already registered is not added again, so each listener is notified once.
     */
    public void addListener(ScanListener paramScanListener) {
        if (!this.listeners.contains(paramScanListener))
            this.listeners.add(paramScanListener);
    }

    /**
     * Blocking join: turns the hotspot off, turns Wi-Fi on and asks WifiHelper to join the SSID.
     * It then polls every 500 ms, for up to 40 tries (about 20 s), until connected to that SSID
     * with an address other than 0.0.0.0. Returns false without trying when the SSID is neither in
     * the scan results nor configured.
     */
    public boolean connectWifi(String paramString) {
        boolean ret = false;
        String ssid = paramString.replace("\"", "");

        Context context = MyApplication.instance.getApplicationContext();
        if (WifiHelper.isApEnabled(context)) {
            stopAp();
            // Waits at least 7 polls (3.5 s) and until the hotspot is off, but stops after 20
            // polls (10 s) at most.
            int i = 0;
            do {
                if ((!WifiHelper.isApEnabled(context)) && (i > 6))
                    break;
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException3) {
                    localException3.printStackTrace();
                }
            } while (i != 20);
        }
        if (!WifiHelper.isWifiEnabled(context)) {
            WifiHelper.setWifiEnabled(context, true);
            // The same bounded wait, here for Wi-Fi to come on.
            int i = 0;
            do {
                if ((WifiHelper.isWifiEnabled(MyApplication.instance.getApplicationContext())) && (i > 6))
                    break;
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            } while (i != 20);
        }

        if (WifiHelper.hasScanResult(context, ssid) || WifiHelper.hasConfiguredNetwork(context, ssid)) {
            // Both values start empty so the loop runs at least once and reads real connection
            // info.
            String connectedSsid = "";
            String address = "";

            WifiHelper.connectToNetwork(context, ssid);

            int i = 0;
            //判断连接的wifi名广播地址是否存在
            while (!WifiHelper.isWifiConnected(context) || !connectedSsid.equals(ssid) ||
                    address.equals("0.0.0.0")) {
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
                // The timeout is checked before connection info is read, so the 40th sleep ends
                // the wait with the values from the 39th poll.
                if (i == 40)
                    break;
                WifiInfo localWifiInfo = WifiHelper.getConnectionInfo(context);
                if ((localWifiInfo != null) && (localWifiInfo.getSSID() != null)) {
                    connectedSsid = localWifiInfo.getSSID();
                    connectedSsid = connectedSsid.replaceAll("\"", "");
                    address = WifiHelper.intToIpAddress(localWifiInfo.getIpAddress());
                }
            }
            // Success is checked again on the last values because the loop can also end by
            // timeout.
            if (WifiHelper.isWifiConnected(context) && connectedSsid.equals(ssid) && !address.equals("0.0.0.0"))
                ret = true;
        }

        return ret;
    }

    /**
     * Builds an open configuration (no key management) named by getApName. A hotspot that is
     * already on is first turned off with this configuration; with true, the hotspot is then
     * turned on. Returns the last setApEnabled result, or true when no hotspot was on and none was
     * requested, so createAp(false) only stops a running hotspot.
     */
    public boolean createAp(boolean paramBoolean) {
        boolean ret = false;
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.allowedAuthAlgorithms.clear();
        localWifiConfiguration.allowedGroupCiphers.clear();
        localWifiConfiguration.allowedKeyManagement.clear();
        localWifiConfiguration.allowedPairwiseCiphers.clear();
        localWifiConfiguration.allowedProtocols.clear();
        localWifiConfiguration.SSID = getApName();
        localWifiConfiguration.priority = 143;
        localWifiConfiguration.wepTxKeyIndex = 0;
        localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        ret = true;
        if (WifiHelper.isApEnabled(this.context)) {// 判断当前是否已经有wifi名
            ret = WifiHelper.setApEnabled(this.context, localWifiConfiguration, false);
        }
        if (paramBoolean && ret) {// 判断是否设置wifi名成功
            ret = WifiHelper.setApEnabled(this.context, localWifiConfiguration, true);
        }

        return ret;
    }

    /**
     * Acts only when the hotspot is off. If the reported hotspot name is not this device's, stopAp
     * runs first, which also resets state to 0.
     */
    public void ensureHotspot() {
        if (!isApEnabled()) {
            if (!isOwnDevice())
                stopAp();
            startAp();
        }
    }

    public void removeListener(ScanListener paramScanListener) {
        if (this.listeners.contains(paramScanListener))
            this.listeners.remove(paramScanListener);
    }

    /**
     * Same as connectWifi, except that only names with the app prefix go through connectToNetwork;
     * any other SSID is joined by enabling its saved configuration. ConnectTask uses this to
     * rejoin the remembered network.
     */
    public boolean connectNetwork(String paramString) {
        boolean ret = false;

        String ssid = paramString.replace("\"", "");
        Context context = MyApplication.instance.getApplicationContext();
        if (WifiHelper.isApEnabled(context)) {
            stopAp();
            int i = 0;
            do {
                if ((!WifiHelper.isApEnabled(context)) && (i > 6))
                    break;
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException3) {
                    localException3.printStackTrace();
                }
            } while (i != 20);
        }
        if (!WifiHelper.isWifiEnabled(context)) {
            WifiHelper.setWifiEnabled(context, true);
            int i = 0;
            do {
                if ((WifiHelper.isWifiEnabled(MyApplication.instance.getApplicationContext())) && (i > 6))
                    break;
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            } while (i != 20);
        }
        if (WifiHelper.hasScanResult(context, ssid)
                || WifiHelper.hasConfiguredNetwork(context, ssid)) {
            String connectedSsid = "";
            String address = "";
            if (ssid.startsWith("_ZeroLauncher_"))
                WifiHelper.connectToNetwork(context, ssid);
            else
                WifiHelper.enableConfiguredNetwork(context, ssid);

            int i = 0;
            //判断连接的wifi名广播地址是否存在
            while (!WifiHelper.isWifiConnected(context) || !connectedSsid.equals(ssid) ||
                    address.equals("0.0.0.0")) {
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
                if (i == 40)
                    break;
                WifiInfo localWifiInfo = WifiHelper.getConnectionInfo(context);
                if ((localWifiInfo != null) && (localWifiInfo.getSSID() != null)) {
                    connectedSsid = localWifiInfo.getSSID();
                    connectedSsid = connectedSsid.replaceAll("\"", "");
                    address = WifiHelper.intToIpAddress(localWifiInfo.getIpAddress());
                }
            }
            if (WifiHelper.isWifiConnected(context) && connectedSsid.equals(ssid) && !address.equals("0.0.0.0"))
                ret = true;
        }
        return ret;
    }

    /**
     * Leaves the device in ordinary Wi-Fi mode without waiting for either change to complete.
     */
    public void resetAp() {
        if (isApEnabled())
            stopAp();
        WifiHelper.setWifiEnabled(this.context, true);
    }

    /**
     * Stops any hotspot, then turns Wi-Fi on and waits in the same bounded way. The result is the
     * Wi-Fi state after the wait, so false means Wi-Fi did not come on within about 10 seconds.
     */
    public boolean enableWifi() {
        if (isApEnabled())
            stopAp();
        if (!WifiHelper.isWifiEnabled(this.context)) {
            int i = 0;
            WifiHelper.setWifiEnabled(this.context, true);
            do {
                if ((WifiHelper.isWifiEnabled(MyApplication.instance.getApplicationContext())) &&
                        (i > 6))
                    break;
                try {
                    Thread.sleep(500L);
                    i++;
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            } while (i != 20);
        }
        return WifiHelper.isWifiEnabled(this.context);
    }

    public boolean isApEnabled() {
        return WifiHelper.isApEnabled(this.context);
    }

    /**
     * Returns to the state captured by refreshState. If Wi-Fi was on, the hotspot is stopped and
     * the saved SSID is rejoined in a ConnectTask; when no SSID was saved, Wi-Fi is simply turned
     * on. If Wi-Fi was off, it is turned off.
     */
    public void restoreState() {
        if (this.wifiEnabled != null) {
            if (this.wifiEnabled) {
                stopAp();
                if ((this.ssid != null) && (this.ssid.length() > 0))
                    new ConnectTask(this).execute(new Void[0]);
                else
                    WifiHelper.setWifiEnabled(this.context, true);
            } else {
                WifiHelper.setWifiEnabled(this.context, false);
            }
        }
    }


    /**
     * 判断app进行启动还是停止app的wifi名
     * */
    public void startAp() {
        // state is reset first so a failed start leaves it at 0; on success ApStartWaiter waits
        // for the hotspot to come up.
        state = 0;
        if (createAp(true)) {// 显示wifi名
            state = 1;
            new Thread(new ApStartWaiter(this)).start();
        }
    }

    public void refreshState() {
        updateWifiState();
        updateSsid();
    }

    /**
     * state is cleared even when turning the hotspot off fails.
     */
    public void stopAp() {
        createAp(false);// 不显示wifi名
        state = 0;
    }

    public void scanAps() {
        new Thread(new ApScanTask(this)).start();
    }

    /**
     * Returns the joined network's SSID when Wi-Fi is on, otherwise the hotspot SSID when hosting,
     * and an empty string when neither is active.
     */
    public String getConnectedName() {
        String str = "";
        if (WifiHelper.isWifiEnabled(this.context))
            str = WifiHelper.getCurrentSsid(this.context);
        else if (WifiHelper.isApEnabled(this.context))
            str = WifiHelper.getApSsid(this.context);
        return str;
    }


    /**
     * 根据是否开启wifi来判断ip的名字，开启则返回当前连接上的地址，没开启则返回默认的
     *
     * */
    public String getHostAddress() {
        // Returns the station IP when Wi-Fi is on, a fixed gateway address when hosting, and an
        // empty string otherwise.
        String address = "";
        if (WifiHelper.isWifiEnabled(this.context)) {
            address = WifiHelper.getWifiIpAddress(this.context);
        } else {
            if (WifiHelper.isApEnabled(this.context)) {
                address = "192.168.43.1";
            }
        }
        return address;
    }
}
