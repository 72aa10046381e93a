/*
 * Button handler that only sets the dialog's private mShowing field to true, found on the
 * superclass of the dialog's runtime class. ApNameDialogListener clears this same field on blank
 * input. Any lookup or access failure is printed and swallowed.
 */
package cn.mimerix.ui.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class KeepDialogOpenListener implements DialogInterface.OnClickListener {
    final SelectActivity activity;

    KeepDialogOpenListener(SelectActivity selectactivity)
    {
        activity = selectactivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Sets the dialog's private showing flag back so that it can be dismissed again
        try {
            Field field;
            field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
