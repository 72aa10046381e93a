/*
 * Handles the access-point name dialog's button. A non-blank name is saved and shown, and a blank
 * one is refused with a toast. The handler flips the dialog's private mShowing field by
 * reflection, and that flag decides whether the dialog closes after the click.
 */
package cn.mimerix.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

import cn.m15.mimerix.R;

class ApNameDialogListener implements DialogInterface.OnClickListener {
    final SelectActivity activity;
    final EditText apNameInput;
    final SharedPreferences preferences;

    ApNameDialogListener(SelectActivity selectactivity, EditText edittext, SharedPreferences sharedpreferences)
    {
        activity = selectactivity;
        apNameInput = edittext;
        preferences = sharedpreferences;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Whitespace-only input trims to empty, so "   " takes the toast branch and nothing is
        // saved.
        String name = apNameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // Stored under "ap_name" with apply, which writes asynchronously; the label update
            // below does not wait for the write.
            preferences.edit().putString(
                    "ap_name",
                    apNameInput.getText().toString().trim()
            )
                    .apply();
            activity.apNameView.setText(apNameInput.getText().toString().trim());
            // Lets the dialog close normally
            try {
                // The field is looked up on the direct superclass of the dialog's runtime class.
                // If it is not declared there, the exception is printed and the flag keeps its old
                // value.
                Field field = dialogInterface.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialogInterface, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, R.string.input_empty_ssid, Toast.LENGTH_LONG).show();
            // Marks the dialog as not showing so the button click leaves it open
            try {
                Field field = dialogInterface.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialogInterface, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
