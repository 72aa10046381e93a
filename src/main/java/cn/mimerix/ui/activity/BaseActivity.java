/*
 * Base for the toolbar activities: subclasses supply a layout and a title resource. onCreate
 * inflates the layout, starts an analytics session, logs a page view named after the concrete
 * class and sets up the toolbar with a back arrow. onResume records the running activity's class
 * name on the application object and may ask the hotspot manager to refresh.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import unnamed.HotspotManager;

public abstract class BaseActivity extends ActionBarActivity {

    protected HotspotManager manager;
    /**
     * Set to false in onCreate and to true at the start of onDestroy, so subclass code can tell
     * whether the activity has been torn down.
     */
    protected boolean destroyed;
    protected GoogleAnalyticsTracker tracker;
    public Toolbar toolbar;
    /**
     * These are static, so their values are shared by every activity instance.
     */
    public static String shareText;
    public static String shareUrl;

    protected abstract int getLayoutId();

    protected abstract int getTitleResId();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.toolbar. Without it, findViewById returns null and setTitle
        // throws.
        setContentView(getLayoutId());

        manager = HotspotManager.getInstance(getApplicationContext());
        destroyed = false;
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.a(true);
        tracker.startNewSession("UA-XXXXXXXX-X", 30, this);
        tracker.trackPageView("/" + this.getClass().getSimpleName());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleResId());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }
    
    /**
     * Picks a store by the locale's country code. With preferChinaStore true, "CN" opens the China
     * store page and any other country opens Google Play. With false, only non-"CN" locales open
     * Google Play, and "CN" opens nothing.
     */
    protected void openAppStore(boolean preferChinaStore) {
        if (preferChinaStore) {
            if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                openWandoujia();
            }
            else {
                openGooglePlay();
            }   
        }
        else {
            if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
                openGooglePlay();
            }
        }
    }

    private void openWandoujia() {
        Uri uri = Uri.parse("http://www.wandoujia.com/apps/com.example.homeapp");
        Intent link = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(link);
    }

    private void openGooglePlay() {
        Uri uri = Uri
                .parse("https://play.google.com/store/apps/details?id=com.example.homeapp&referrer=utm_source%3DHomeApp_share%26utm_medium%3Dhyperlink%26utm_campaign%3DHomeApp");
        Intent googleMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        boolean hasSet = false;

        // Target the Play Store app directly when it is installed
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. hasSet then
            // stays false and the intent gets no explicit class.
            if (getPackageManager().getPackageInfo("com.android.vending",
                    PackageManager.GET_ACTIVITIES) != null) {
                hasSet = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            if (hasSet) {
                googleMarketIntent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
            }
        }

        // If the targeted activity can't be started, the same link is sent again as a plain view
        // intent with no class.
        try {
            startActivity(googleMarketIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        }
    }

    /**
     * Falls back to the device manufacturer when no "ap_name" preference is saved.
     */
    public String getApName() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("ap_name",
                Build.MANUFACTURER);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        tracker.d();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        MyApplication.instance.currentActivityName = this.getClass().getName();
        
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The flag is removed before refreshState runs, so the refresh happens once each time the
        // flag is stored, not on every resume.
        if (preferences.getBoolean("is_going_to_background", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("is_going_to_background");
            editor.apply();

            HotspotManager.getInstance(getApplicationContext()).refreshState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
