/*
 * Shows one image ad chosen at random from a list, loaded through the shared image loader with the
 * app's caching options, and acts on a tap according to that image's link. The public constructor
 * uses image list 2; subclasses pass another list. A close label dismisses the dialog.
 */
package com.selbenix.fmusic.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.BaseActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.model.AdverImageInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * The full-page image ad: a random image of gAdverImageList2. A tap on it follows its link like
 * the banners do: "kakao" and "share" share the app, any other valid URL opens.
 */
public class MiddlePopupDialog extends Dialog {

    public MiddlePopupDialog(BaseActivity activity) {
        this(activity, GlobalValues.gAdverImageList2);
    }

    protected MiddlePopupDialog(final BaseActivity activity, ArrayList<AdverImageInfo> adverList) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup);

        // nextInt needs a positive bound, so an empty list throws IllegalArgumentException; with
        // three images each index 0 to 2 is equally likely.
        final AdverImageInfo info = adverList.get(new Random().nextInt(adverList.size()));
        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        ImageLoader.getInstance().displayImage(info.image, ivPhoto, GlobalValues.display_option);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.link.equals("kakao")) {
                    activity.onKakaoShare();
                } else if (info.link.equals("share")) {
                    activity.onShare();
                } else if (URLUtil.isValidUrl(info.link)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.link)));
                }
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
