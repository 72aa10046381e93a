package cn.mimerix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog click for a scanned code. MimeRix links go through the hotspot flow; anything else
 * opens as a plain URI.
 */
class ConnectClickListener implements android.content.DialogInterface.OnClickListener {
    final SelectActivity activity;

    ConnectClickListener(SelectActivity selectactivity)
    {
        activity = selectactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        ConnectRunnable connectrunnable = new ConnectRunnable(this);
        Thread thread = new Thread(connectrunnable);
        // A MimeRix link: connect to the sender's hotspot first unless already on it
        if (activity.scanResult.contains("/?wifi="))
        {
            // If the current AP name appears in the link, the device is already on that network,
            // so the connect thread is not started.
            if (activity.scanResult.contains(activity.manager.getApName()))
            {
                activity.processUrlConnect(activity.scanResult);
            } else
            {
                thread.start();
            }
        } else
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(activity.scanResult));
            activity.startActivity(intent);
        }
    }
}
