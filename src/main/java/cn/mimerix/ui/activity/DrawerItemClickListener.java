/*
 * Records the tapped drawer row in currentTabIndex and closes the drawer. The matching action runs
 * later in NavDrawerToggle.onDrawerClosed, which reads that index, so the index must be stored
 * before the close.
 */
package cn.mimerix.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SelectActivity activity;

    DrawerItemClickListener(SelectActivity selectactivity)
    {
        activity = selectactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        activity.currentTabIndex = i;
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}
