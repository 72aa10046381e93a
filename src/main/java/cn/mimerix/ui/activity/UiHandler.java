/*
 * Lets worker threads drive the selection screen's UI by message code. Code 1 shows a long
 * connect-failed toast naming linkValue, 2 shows the progress dialog, 3 dismisses it, and any
 * other code is ignored.
 */
package cn.mimerix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.m15.mimerix.R;

class UiHandler extends Handler {
    final SelectActivity activity;

    UiHandler(SelectActivity selectactivity)
    {
        // The no-argument Handler constructor binds to the creating thread's Looper, so the dialog
        // calls run on the thread that built this handler.
        super();
        activity = selectactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what) {
            case 1:
                String text = activity.getString(R.string.hotspot_connect_failed_toast, new Object[] {
                        activity.linkValue
                });
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;

            case 2:
                activity.progressDialog.show();
                break;

            case 3:
                activity.progressDialog.dismiss();
                break;

            default:
                break;
        }
    }
}
