/*
 * Copies the share-type checkbox into the default preferences as the int SHARE_TYPE: 1 when
 * checked and 0 when not. Returning true lets the checkbox also store its own boolean.
 */
package cn.mimerix.ui.activity;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class ShareTypeChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    ShareTypeChangeListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        boolean flag = ((Boolean)obj).booleanValue();
        sharedpreferences.edit().putInt("SHARE_TYPE", flag ? 1 : 0).apply();
        return true;
    }

}
