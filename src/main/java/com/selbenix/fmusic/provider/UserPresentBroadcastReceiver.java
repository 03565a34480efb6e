/*
 * Pauses the web view's video when the screen turns off, saving whether it was playing under
 * "isPlay", and resumes on screen on only if it was.
 */
package com.selbenix.fmusic.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.PrefHelper;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			PrefHelper.setPrefValueBoolean("isPlay", GlobalValues.gIsPlay);
			if (GlobalValues.gIsPlay) {
				MainActivity.wvVideo.loadUrl("javascript:pauseVideo();");
			}

		}
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// gVideoIndex above -1 requires a selected video; the saved flag keeps a video that
			// was already paused from restarting.
			if (GlobalValues.gVideoIndex > -1 && PrefHelper.getPrefValueBoolean("isPlay")) {
				MainActivity.wvVideo.loadUrl("javascript:playVideo();");
			}

		}

	}
}
