/*
 * Joins a sending device's hotspot and then opens ReceiveActivity with the server host.
 * connectOrScan reads a scanned result text from the intent and connects directly when it holds an
 * http host and a wifi= part. Otherwise HotspotManager scans, and onScanResult either connects to
 * the only SSID found or hands the list to the UI. Each connection check runs on its own thread.
 * While the screen is in front a timer runs TextSwapTask every 3 seconds, and onDestroy removes
 * the scan listener and any connectivity receiver.
 */
package cn.mimerix.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.R;
import cn.m15.mimerix.ui.view.CircleView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.HotspotManager;
import unnamed.ScanListener;

public class LinkActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ScanListener {
    String selectedSsid;
    private GridView deviceGrid;
    private StringListAdapter deviceAdapter;
    TextView hintText;
    LinkNetworkReceiver wifiReceiver;
    private ProgressDialog progressDialog;
    /**
     * Passed to ReceiveActivity as the server_host extra. It comes from the result text, or from
     * AppConstants.hotspotServer() for a hotspot chosen from a scan.
     */
    private String serverHost;
    private Timer searchTimer;
    /**
     * Raw list of SSID strings, replaced on every onScanResult. The grid and onItemClick both
     * index into it.
     */
    private ArrayList foundSsids;
    CharSequence scanTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    protected int getTitleResId() {
        return R.string.enable_hotspot;
    }

    private void startSearchTimer() {
        // A fresh Timer is made on each onResume, first running after 3 s and then every 3 s.
        // onPause cancels it, so only one runs while the screen is in front.
        searchTimer = new Timer();
        searchTimer.schedule(new TextSwapTask(this), 3000L, 3000L);
    }

    private void connectOrScan() {
        boolean valid = false;
        Intent intent = getIntent();
        String result = intent.getStringExtra("result");
        if (null != result && result.length() > 0) {
            Pattern pattern = Pattern.compile("http://(([a-zA-z0-9]|-)+\\.)+[a-zA-z0-9]+-*");
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()) {
                String[] url = result.split("wifi=");
                if (url.length > 1) {
                    selectedSsid = url[1];
                    serverHost = url[0].substring(0, url[0].length() - 1);
                    connectToServer();
                    valid = true;
                }
            }
        }
        if (!valid) {
            HotspotManager.getInstance(this).scanAps();
        }
    }

    private void connectToServer() {
        // Each call starts a new thread for ConnectionCheckRunnable, which keeps the check off the
        // UI thread.
        new Thread(new ConnectionCheckRunnable(this)).start();
    }

    final void showDeviceGrid() {
        deviceGrid.setVisibility(View.VISIBLE);
        deviceAdapter.setItems(foundSsids);
    }

    final void showRetryDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.server_connect_fail_message)
                .setPositiveButton(R.string.server_connect_fail_retry,
                        new ScanClickListener(this))
                .setNegativeButton(R.string.server_connect_fail_wifi,
                        new ScanApsClickListener(this)).create();
        // Touching outside cannot close the dialog, so the user must pick one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    final void openReceive() {
        Intent intent = new Intent();
        intent.setClass(this, ReceiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("server_host", serverHost);
        startActivity(intent);

        // finish() removes this screen, so Back from ReceiveActivity does not return here.
        finish();
    }

    final void openWifiSettings() {
        runOnUiThread(new ToastRunnable(this));

        // The receiver is created once and registered for connectivity changes before the system
        // Wi-Fi picker opens. It is unregistered only in onDestroy.
        if (wifiReceiver == null) {
            wifiReceiver = new LinkNetworkReceiver(this);
        }

        registerReceiver(wifiReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        Intent intent = new Intent();
        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HotspotManager.getInstance(this).addListener(this);
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.progress_connecting));
        progressDialog.dismiss();

        Animation circle1 = AnimationUtils.loadAnimation(this, R.anim.circle1);
        ((CircleView) findViewById(R.id.circle1)).startAnimation(circle1);
        Animation circle2 = AnimationUtils.loadAnimation(this, R.anim.circle2);
        ((CircleView) findViewById(R.id.circle2)).startAnimation(circle2);
        Animation circle3 = AnimationUtils.loadAnimation(this, R.anim.circle3);
        ((CircleView) findViewById(R.id.circle3)).startAnimation(circle3);

        deviceGrid = (GridView) findViewById(R.id.device_grid_view);
        deviceGrid.setOnItemClickListener(this);
        hintText = (TextView) findViewById(R.id.link_hint_text);
        scanTitle = getString(R.string.scan_hotspot);
        deviceAdapter = new StringListAdapter(this, this);
        deviceGrid.setAdapter(deviceAdapter);

        connectOrScan();
    }

    @Override
    protected void onDestroy() {
        ((CircleView) findViewById(R.id.circle1)).clearAnimation();
        ((CircleView) findViewById(R.id.circle2)).clearAnimation();
        ((CircleView) findViewById(R.id.circle3)).clearAnimation();

        // The receive-off action is broadcast each time this screen is destroyed.
        sendBroadcast(new Intent("cn.m15.mimerix.widget.action.receiveoff"));

        HotspotManager.getInstance(this).removeListener(this);
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }

        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Checked against foundSsids because a later scan can replace the list. Picking a device
        // uses a fixed server host, unlike the "result" path.
        if (foundSsids != null && foundSsids.size() > position) {
            deviceGrid.setVisibility(View.GONE);
            selectedSsid = (String) foundSsids.get(position);
            serverHost = AppConstants.hotspotServer();
            connectToServer();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes connectOrScan read the new intent's "result" rather than the original
        // one.
        setIntent(intent);
        connectOrScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ScanClickListener's scan comes back as a new "result", handled as onNewIntent does.
        if (requestCode == SelectActivity.REQUEST_CONNECT_DEVICES && resultCode == RESULT_OK) {
            onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != searchTimer) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSearchTimer();
    }

    /**
     * UI work is posted through runOnUiThread. A null or empty list leads to LinkRefreshRunnable.
     * Exactly one SSID is joined at once using the fixed hotspot host, as a grid pick does.
     * Several SSIDs go to LinkCallbackRunnable.
     */
    @Override
    public void onScanResult(ArrayList ssids) {
        foundSsids = ssids;
        if (null == foundSsids || foundSsids.size() <= 0) {
            runOnUiThread(new LinkRefreshRunnable(this));
        } else if (foundSsids.size() == 0) {
            runOnUiThread(new LinkUpdateRunnable(this));
        } else if (foundSsids.size() == 1) {
            selectedSsid = (String) foundSsids.get(0);
            serverHost = AppConstants.hotspotServer();
            connectToServer();
        } else {
            runOnUiThread(new LinkCallbackRunnable(this));
        }
    }
}
