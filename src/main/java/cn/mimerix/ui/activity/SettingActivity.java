/*
 * Shows a settings screen, supplying its layout and title through two overridden getters; onCreate
 * puts a new SettingsFragment into settings_content through the platform fragment manager.
 */
package cn.mimerix.ui.activity;

import android.os.Bundle;

import cn.m15.mimerix.R;

public class SettingActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	protected int getTitleResId() {
		return R.string.settings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(R.id.settings_content, new SettingsFragment()).commit();

	}

}
