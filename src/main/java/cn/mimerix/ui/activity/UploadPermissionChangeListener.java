/*
 * Copies the upload-permission checkbox into the application context's default preferences as the
 * boolean "cn.m15.mimerix.setting_upload_permission", written asynchronously. Returning true also
 * keeps the checkbox's own stored value.
 */
package cn.mimerix.ui.activity;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class UploadPermissionChangeListener implements android.preference.Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    UploadPermissionChangeListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext());
        boolean flag = ((Boolean)obj).booleanValue();
        sharedpreferences.edit().putBoolean("cn.m15.mimerix.setting_upload_permission", flag).apply();
        return true;
    }

}
