package com.selbenix.fmusic.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.selbenix.fmusic.R;

/**
 * Asks for a permission and opens its settings screen: type 1 drawing over other apps (its
 * result comes back to BaseActivity.onActivityResult as request 1000), type 2 changing system
 * settings.
 */
public class PermissionDialog extends AlertDialog {
    public PermissionDialog(final Activity activity, final int type) {
        super(activity);
        // Any type other than 1 is treated as the system settings permission.
        setMessage(activity.getString(type == 1 ? R.string.str_permission_overlay : R.string.str_permission_write_settings));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.str_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens this app's own settings page rather than the list of all
                // apps.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                // Only the overlay screen is started for a result; the system settings screen
                // returns none.
                if (type == 1)
                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri), 1000);
                else
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri));
            }
        });
        // With a null listener the button only closes the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.str_cancel), (OnClickListener) null);
    }
}
