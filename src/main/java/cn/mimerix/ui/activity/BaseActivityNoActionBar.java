/*
 * Does the same lifecycle work as BaseActivity for screens built on a plain Activity with no
 * toolbar. Subclasses supply only a layout. onCreate sets it, fetches the hotspot manager and
 * starts an analytics session with a page view named after the class. onResume records the current
 * activity and handles the stored background flag.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import cn.m15.mimerix.MyApplication;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import unnamed.HotspotManager;

public abstract class BaseActivityNoActionBar extends Activity {

    protected HotspotManager manager;
    /**
     * Set to false in onCreate and to true at the start of onDestroy.
     */
    protected boolean destroyed;
    protected GoogleAnalyticsTracker tracker;

    protected abstract int getLayoutId();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        manager = HotspotManager.getInstance(getApplicationContext());
        destroyed = false;
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.a(true);
        tracker.startNewSession("UA-XXXXXXXX-X", 30, this);
        tracker.trackPageView("/" + this.getClass().getSimpleName());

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
        // The flag is read and then removed, so refreshState runs only on the first resume after
        // the flag is stored.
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
            // Home is treated as back and reported as handled. Other items go to the framework.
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
