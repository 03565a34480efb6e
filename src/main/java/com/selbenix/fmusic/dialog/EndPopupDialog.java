/*
 * Reuses the image ad dialog with image list 5 and reveals an exit button that finishes every
 * tracked activity and then ends the process.
 */
package com.selbenix.fmusic.dialog;

import android.view.View;

import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.BaseActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.provider.ActivityManager;

/** The exit ad: a random image of gAdverImageList5, with the button that ends the app. */
public class EndPopupDialog extends MiddlePopupDialog {

    public EndPopupDialog(BaseActivity activity) {
        super(activity, GlobalValues.gAdverImageList5);

        View tvExit = findViewById(R.id.tv_exit);
        tvExit.setVisibility(View.VISIBLE);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.finishAllActivity();
                // System.exit(0) ends the process right after the activities are asked to finish.
                System.exit(0);
            }
        });
    }
}
