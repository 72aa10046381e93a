/*
 * Checks the About screen and the settings screen under Robolectric. The About screen must show
 * the product line with the version name and its custom toolbar title. The two settings checkboxes
 * must start ticked, show their summaries, and write the share mode and upload permission to the
 * default shared preferences on each click.
 */
package cn.mimerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingsTest {

    @Test
    public void aboutShowsTheProductLineWithTheVersionName() {
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // before any view is looked up.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        TextView product = (TextView) activity.findViewById(R.id.txtProdName);
        assertEquals("MimeRix " + MyApplication.getVersionName(activity), product.getText().toString());
        // The product-line check above depends on the build's version name, so this pins it to
        // "1.0".
        assertEquals("1.0", MyApplication.getVersionName(activity));
        assertEquals(activity.getString(R.string.about_custom_title), activity.toolbar.getTitle().toString());
    }

    @Test
    public void settingsCheckboxesStoreShareModeAndUploadPermission() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings fragment is found by the id of the container it was added to, not by a tag.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        CheckBoxPreference shareType = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.zs_share_num_type));
        CheckBoxPreference upload = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.zs_node_type));

        // Both boxes start ticked, so the first clicks below turn them off.
        assertTrue(shareType.isChecked());
        assertTrue(upload.isChecked());
        assertEquals("Share mode: hotspot", shareType.getSummaryOn().toString());
        assertEquals("Share mode: current Wi-Fi", shareType.getSummaryOff().toString());
        assertEquals(activity.getString(R.string.setting_permission_upload), upload.getSummaryOn().toString());
        assertEquals(activity.getString(R.string.setting_permission_unupload), upload.getSummaryOff().toString());

        shareType.performClick(fragment.getPreferenceScreen());
        upload.performClick(fragment.getPreferenceScreen());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(shareType.isChecked());
        assertFalse(upload.isChecked());
        // Share mode is read back as an int under SHARE_TYPE. The default of 1 means only a stored
        // 0 passes, so a missing key fails.
        assertEquals(0, prefs.getInt("SHARE_TYPE", 1));
        assertFalse(prefs.getBoolean("cn.m15.mimerix.setting_upload_permission", true));

        shareType.performClick(fragment.getPreferenceScreen());
        // The second click ticks the box again, and the default is now 0, so only a written 1
        // passes.
        assertEquals(1, prefs.getInt("SHARE_TYPE", 0));
    }
}
