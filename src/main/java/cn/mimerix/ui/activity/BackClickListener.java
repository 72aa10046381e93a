/*
 * Click listener that treats any click on its view as a back press on the held BaseActivity.
 */
package cn.mimerix.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;

class BackClickListener implements OnClickListener {

    final BaseActivity activity;

    BackClickListener(BaseActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        activity.onBackPressed();
    }
}
