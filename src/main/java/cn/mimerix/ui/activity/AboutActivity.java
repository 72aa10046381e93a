/*
 * Shows the about screen, giving BaseActivity its layout and toolbar title and filling the
 * product-name text with the app's version name.
 */
package cn.mimerix.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come after super.onCreate, which inflates the layout.
        TextView txtProductName = (TextView) findViewById(R.id.txtProdName);
        txtProductName.setText(getString(R.string.undefined_prod_name, MyApplication.getVersionName(this)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about;
    }

    @Override
    protected int getTitleResId() {
        return R.string.about_custom_title;
    }

}
