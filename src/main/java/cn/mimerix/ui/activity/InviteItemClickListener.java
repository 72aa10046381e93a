/*
 * Maps a tap on one of the invite list's rows to the matching invite action on InviteActivity.
 */
package cn.mimerix.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class InviteItemClickListener implements AdapterView.OnItemClickListener {

    final InviteActivity activity;

    InviteItemClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0, 1 and 2 are SMS, e-mail and social invites; any other position does
        // nothing.
        switch (position) {
            case 0:
                activity.sendSmsInvite();
                break;
            case 1:
                activity.sendEmailInvite();
                break;
            case 2:
                activity.showSocialInvite();
                break;
        }
    }
}
