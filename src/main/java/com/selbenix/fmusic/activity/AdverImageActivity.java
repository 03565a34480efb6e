/*
 * Shows one randomly picked advertisement image from a shared global list and opens that entry's
 * link in a viewer when the image is tapped; pressing back returns RESULT_OK to the caller.
 */
package com.selbenix.fmusic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.model.AdverImageInfo;

import java.util.ArrayList;
import java.util.Random;

public class AdverImageActivity extends FragmentActivity {
				
	ArrayList<AdverImageInfo> adverList;
	
	int f_id;
	
	ImageView ivPhoto;

	int m_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adver_image);
		
		f_id = getIntent().getIntExtra("f_id", 0);
		
		// Only extras 1 to 6 select a list; any other value, including the default 0 when the
		// extra is absent, leaves adverList unset.
		if(f_id == 1)
			adverList = GlobalValues.gAdverImageList1;
		else if(f_id == 2)
			adverList = GlobalValues.gAdverImageList2;
		else if(f_id == 3)
			adverList = GlobalValues.gAdverImageList3;
		else if(f_id == 4)
			adverList = GlobalValues.gAdverImageList4;
		else if(f_id == 5)
			adverList = GlobalValues.gAdverImageList5;
		else if(f_id == 6)
			adverList = GlobalValues.gAdverImageList6;
		
		ivPhoto = (ImageView)findViewById(R.id.iv_photo);
		// nextInt needs a positive bound, so the chosen list must hold at least one entry; with
		// three entries the index is 0, 1 or 2, and the click handler reuses it so the link
		// matches the image.
		m_index = new Random().nextInt(adverList.size());
		ImageLoader.getInstance().displayImage(adverList.get(m_index).image, ivPhoto, GlobalValues.display_option);
		
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adverList.get(m_index).link));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
