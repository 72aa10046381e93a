/*
 * Builds the settings screen from the share_num_list XML and wires its two checkboxes. Each gets
 * fixed summaries for the checked and unchecked states, plus a listener that copies the new value
 * into a separate preference key.
 */
package cn.mimerix.ui.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import cn.m15.mimerix.R;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.share_num_list);
        CheckBoxPreference shareTypePreference = (CheckBoxPreference) findPreference(getString(R.string.zs_share_num_type));
        // Both summaries come from the one share_msg format, filled with the single-share text
        // when checked and the multi-share text when not.
        shareTypePreference.setSummaryOn(getString(R.string.share_msg, getString(R.string.single_share)));
        shareTypePreference.setSummaryOff(getString(R.string.share_msg, getString(R.string.multi_share)));
        shareTypePreference.setOnPreferenceChangeListener(
                new ShareTypeChangeListener(this));
        CheckBoxPreference uploadPermissionPreference = (CheckBoxPreference) findPreference(getString(R.string.zs_node_type));
        uploadPermissionPreference.setSummaryOn(R.string.setting_permission_upload);
        uploadPermissionPreference.setSummaryOff(R.string.setting_permission_unupload);
        uploadPermissionPreference.setOnPreferenceChangeListener(
                new UploadPermissionChangeListener(this));
    }
}
