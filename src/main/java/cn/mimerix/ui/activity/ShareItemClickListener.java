/*
 * Maps a tap on a share row to sharing through a specific app, identified by package name, with a
 * title and a store link carrying a referrer parameter.
 */
package cn.mimerix.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.m15.mimerix.R;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final InviteActivity activity;

    ShareItemClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        switch (position) {
            case 0:
                // Position 0 sends only the store link, with share_lbl as the title.
                activity.shareToApp("com.facebook.katana", activity.getString(R.string.share_lbl),
                        "https://play.google.com/store/apps/details?id=cn.m15.mimerix&referrer=utm_source%3DMimeRix_fb%26utm_medium%3Dhyperlink%26utm_campaign%3DMimeRix");
                break;
            case 1:
                // Position 1 sends the tweet_content_lbl text followed by a space and the store
                // link.
                activity.shareToApp("com.twitter.android", activity.getString(R.string.tweet_lbl), activity
                        .getString(R.string.tweet_content_lbl)
                        + " https://play.google.com/store/apps/details?id=cn.m15.mimerix&referrer=utm_source%3DMimeRix_twitter%26utm_medium%3Dhyperlink%26utm_campaign%3DMimeRix");
                break;
            case 2:
                // Position 2 mirrors position 0 with its own title and referrer value; other
                // positions do nothing.
                activity.shareToApp("com.google.android.apps.plus", activity.getString(R.string.share_google_lbl),
                        "https://play.google.com/store/apps/details?id=cn.m15.mimerix&referrer=utm_source%3DMimeRix_gplus%26utm_medium%3Dhyperlink%26utm_campaign%3DMimeRix");
                break;
        }
    }
}
