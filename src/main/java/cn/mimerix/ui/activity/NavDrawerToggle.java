/*
 * Drawer toggle that keeps the activity's drawerOpen flag current. When the drawer finishes
 * closing, it performs the action for the row that DrawerItemClickListener stored in
 * currentTabIndex. Because the action waits for the close, the drawer is already shut before the
 * next screen or chooser starts.
 */
package cn.mimerix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.AppUtils;
import cn.m15.mimerix.utils.WifiHelper;

class NavDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final SelectActivity activity;

    NavDrawerToggle(SelectActivity selectactivity, Activity activity1, DrawerLayout drawerlayout, Toolbar toolbar, int i, int j)
    {
        super(activity1, drawerlayout, toolbar, i, j);
        activity = selectactivity;
    }

    @Override
    public void onDrawerOpened(View view)
    {
        activity.drawerOpen = true;
    }

    // Opens the entry picked in the drawer list, then clears the pick
    @Override
    public void onDrawerClosed(View view)
    {
        activity.drawerOpen = false;
        // Rows 0, 1, 4 and 5 open their screens, and rows 2 and 3 depend on the device checks
        // below. Any other index, including the -1 left by the previous close, does nothing.
        switch (activity.currentTabIndex) {
            case 0:
                activity.startActivity(new Intent(activity, cn.mimerix.ui.activity.HistoryActivity.class));
                break;

            case 1:
                activity.startActivity(new Intent(activity, cn.mimerix.ui.activity.InviteActivity.class));
                break;

            case 2:
                // Row 2 needs some network connection; without one, only a toast is shown.
                if (WifiHelper.isAnyNetworkConnected(activity))
                    com.umeng.update.c.a(activity);
                else
                    Toast.makeText(activity, R.string.network_not_detected, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Row 3 opens a web page when AppUtils.hasGoogleAccount is true, and otherwise
                // offers a feedback mail through an app chooser.
                boolean hasAccess = AppUtils.hasGoogleAccount(activity);
                if (hasAccess)
                {
                    Intent intent1 = new Intent("android.intent.action.VIEW");
                    intent1.setData(Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000"));
                    activity.startActivity(intent1);
                } else
                {
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "feedback@mail.example", null));
                    // The chooser starts only when some installed app can handle the mailto
                    // intent; otherwise a toast is shown.
                    if (intent.resolveActivity(activity.getPackageManager()) != null)
                        activity.startActivity(Intent.createChooser(intent, ""));
                    else
                        Toast.makeText(activity, R.string.setting_not_account_hint, Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                activity.startActivity(new Intent(activity, cn.mimerix.ui.activity.SettingActivity.class));
                break;

            case 5:
                activity.startActivity(new Intent(activity, cn.mimerix.ui.activity.AboutActivity.class));
                break;

            default:
                break;
        }
        // Reset so that a drawer closed by a swipe or the toggle, with no row tapped, repeats no
        // action.
        activity.currentTabIndex = -1;
    }


}
