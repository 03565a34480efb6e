/*
 * Base activity that keeps screens in portrait, adds each to a shared activity list, and moves the
 * playing video view between MainActivity and a floating service as the app leaves or regains the
 * foreground. While an activity is resumed it listens for four broadcasts that the buttons of
 * makeNotification send, and replays them as clicks on the detail player controls. It also offers
 * a single loading dialog, store rating, text sharing and checks for overlay and system settings
 * write permission.
 */
package com.selbenix.fmusic.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbenix.fmusic.FMusicApp;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.dialog.EndPopupDialog;
import com.selbenix.fmusic.dialog.LoadingDialog;
import com.selbenix.fmusic.provider.ActivityManager;
import com.selbenix.fmusic.provider.AlwaysOnTopService;
import com.selbenix.fmusic.provider.Foreground;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	
	protected FMusicApp m_app;
	/**
	 * Set when onBecameBackground starts the floating service; onBecameForeground does nothing
	 * unless it is true, so the video is only moved back after it was handed off.
	 */
	public boolean isIntentServiceRunning = false;
	private Intent serviceIntent;
	/**
	 * True while a share chooser is open, so leaving the app for it does not move the video into
	 * the floating service; cleared on the next return to the foreground.
	 */
	private boolean isShareIntentRunning = false;
	
	/**
	 * Null means no dialog is showing; showProgress and hideProgress test it to avoid stacking
	 * dialogs.
	 */
	private LoadingDialog m_dlgProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		m_app = (FMusicApp)getApplication();
		
		ActivityManager.actList.add(this);
		
		Foreground.get(this).addListener(myListener);
		
		// Built once so startService and stopService target the same service.
		serviceIntent = new Intent(this, AlwaysOnTopService.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Foreground.get(this).removeListener(myListener);
	}
	
	// Moves the video view between the activity and the always-on-top service when the app changes foreground state
	Foreground.Listener myListener = new Foreground.Listener() {

		@Override
		public void onBecameForeground() {			
			isShareIntentRunning = false;
			
			if(isIntentServiceRunning == false)
				return;
			
			// A negative index means no video is selected, so nothing is moved back; the cast
			// below assumes this activity is MainActivity whenever an index is set.
			if(GlobalValues.gVideoIndex > -1){
				stopService(serviceIntent);
				isIntentServiceRunning = false;
				
				((RelativeLayout)MainActivity.wvVideo.getParent()).removeView(MainActivity.wvVideo);
				
				MainActivity mainAct = ((MainActivity)BaseActivity.this);
				
				LinearLayoutManager linearManager = (LinearLayoutManager)mainAct.rvOther.getLayoutManager();
				// Scrolls the list so the playing row sits flush at the top, e.g. index 4 with
				// offset 0 puts the fifth row at the top edge.
				linearManager.scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
				mainAct.updateSubListView();
				
				// If battery save was active, the flag is cleared and showBatterySave is called
				// instead of adding the view to playerView here.
				if(GlobalValues.gIsBatterySave){
					GlobalValues.gIsBatterySave = false;
					
					mainAct.showBatterySave();
					
				}else{
					mainAct.playerView.addView(MainActivity.wvVideo);
					
					// An expanded panel gives the video the whole container; otherwise it keeps
					// full height but is narrowed to minWidth.
					if(mainAct.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)MainActivity.wvVideo.getLayoutParams();
						layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			            MainActivity.wvVideo.setLayoutParams(layoutParams);						
					}else{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)MainActivity.wvVideo.getLayoutParams();
						layoutParams.width = mainAct.minWidth;
			            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			            MainActivity.wvVideo.setLayoutParams(layoutParams);
					}
				}
				
				// Re-adding the video places it above the player's other children, so the seek bar
				// and time labels are raised again to stay visible.
				mainAct.seekbar.bringToFront();
				mainAct.tvMax.bringToFront();
				mainAct.tvMin.bringToFront();
				
				// An end dialog flagged while in the background is shown once on return, then the
				// flag is cleared.
				if(GlobalValues.gIsEndDialog){
					GlobalValues.gIsEndDialog = false;
					new EndPopupDialog(BaseActivity.this).show();
				}
			}
		}

		@Override
		public void onBecameBackground() {
			
			if(isShareIntentRunning)
				return;
			
			if(GlobalValues.gVideoIndex > -1){	
				
				MainActivity mainAct = ((MainActivity)BaseActivity.this);
				// The video sits in playerView2 while the battery overlay is visible and in
				// playerView otherwise; leaving battery mode also hides the overlay and restores
				// the saved brightness.
				if(mainAct.rlyBattery.getVisibility() == View.VISIBLE){
					mainAct.playerView2.removeView(MainActivity.wvVideo);
					mainAct.rlyBattery.setVisibility(View.GONE);
					
					mainAct.setBrightnessValue(mainAct.mCurrentBrightnessValue);
				}else
					mainAct.playerView.removeView(MainActivity.wvVideo);
				
				// The view is detached from every activity container before the service starts,
				// and the flag tells onBecameForeground to reverse this later.
				startService(serviceIntent);
				isIntentServiceRunning = true;
			}
		}
	};
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Receivers are registered in onResume and unregistered in onPause, so notification
		// buttons only act while an activity is resumed; the pairs must stay matched, since
		// unregistering a receiver that is not registered throws.
		IntentFilter closeIntentFilter = new IntentFilter();
		closeIntentFilter.addAction("close_notification");
		registerReceiver(mCloseReceiver, closeIntentFilter);
		
		IntentFilter playPauseIntentFilter = new IntentFilter();
		playPauseIntentFilter.addAction("play_pause");
		registerReceiver(mPlayPauseReceiver, playPauseIntentFilter);
		
		IntentFilter previousIntentFilter = new IntentFilter();
		previousIntentFilter.addAction("previous_intent");
		registerReceiver(mPreviousReceiver, previousIntentFilter);
		
		IntentFilter nextIntentFilter = new IntentFilter();
		nextIntentFilter.addAction("next_intent");
		registerReceiver(mNextReceiver, nextIntentFilter);		
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(mCloseReceiver);
		unregisterReceiver(mPreviousReceiver);
		unregisterReceiver(mNextReceiver);
		unregisterReceiver(mPlayPauseReceiver);
	}

	public BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Id 100 is the id makeNotification posts under, so this removes that notification.
			manager.cancel(100);
		}
	};
	
	public BroadcastReceiver mPlayPauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each notification action becomes a click on the matching detail player button in the
			// current layout, so playback controls share one code path.
			findViewById(R.id.iv_detail_play).performClick();
		}
	};
	
	public BroadcastReceiver mPreviousReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.iv_detail_prev).performClick();
		}
	};
	
	public BroadcastReceiver mNextReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.iv_detail_next).performClick();
		}
	};
	
	@SuppressLint("NewApi")
	public boolean checkOverlayPermission() {
		// Before API 23 overlay permission needs no runtime grant, so only M and later ask the
		// system.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {			
			return true;
		} else {
			return Settings.canDrawOverlays(this);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1000 the overlay permission is rechecked on return; a toast appears
		// only if it is still missing.
		if (requestCode == 1000) {
			if(!Settings.canDrawOverlays(this)){
				Toast.makeText(this, getString(R.string.str_permission_denied), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void makeNotification(){
		
		// The notification is built only in onLoadingComplete, so nothing is posted until the
		// current thumbnail loads; gVideoIndex must be a valid index into gVideoList.
		ImageLoader.getInstance().loadImage(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).thumbnail, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Intent intentHover = new Intent(BaseActivity.this, MainActivity.class);
				
				Intent intentClose = new Intent("close_notification");
				Intent intentPlayPause = new Intent("play_pause");
				Intent intentPrevious = new Intent("previous_intent");
				Intent intentNext = new Intent("next_intent");
				
				// The broadcasts share request code 0 but differ by action, so they remain
				// distinct pending intents.
				PendingIntent pendingIntentClose = PendingIntent.getBroadcast(BaseActivity.this, 0, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
				PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(BaseActivity.this, 0, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
				PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(BaseActivity.this, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
				PendingIntent pendingIntentNext = PendingIntent.getBroadcast(BaseActivity.this, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
				PendingIntent contentIntent = PendingIntent.getActivity(BaseActivity.this, 0, intentHover, PendingIntent.FLAG_UPDATE_CURRENT);
				
				RemoteViews rvNoti = new RemoteViews(getPackageName(), R.layout.notification_bar);
				
				// The play icon reflects gIsPlay when built, so the notification must be rebuilt
				// to change it.
				rvNoti.setImageViewResource(R.id.iv_play, GlobalValues.gIsPlay ? R.drawable.pause_btn : R.drawable.play_btn);
				rvNoti.setImageViewBitmap(R.id.iv_photo, loadedImage);
		        rvNoti.setOnClickPendingIntent(R.id.iv_close, pendingIntentClose); 
		        rvNoti.setOnClickPendingIntent(R.id.iv_photo, contentIntent);
		        rvNoti.setOnClickPendingIntent(R.id.iv_play, pendingIntentPlayPause); 
		        rvNoti.setOnClickPendingIntent(R.id.iv_next, pendingIntentNext); 
		        rvNoti.setOnClickPendingIntent(R.id.iv_prev, pendingIntentPrevious); 
		         
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseActivity.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(rvNoti)
				.setOngoing(true);

		        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		        Notification notification = builder.build();
		        notification.flags |= Notification.FLAG_AUTO_CANCEL; 		        
		        // The fixed id 100 makes each call replace the earlier notification rather than
		        // add another.
		        manager.notify(100, notification);
			}
		});
		
	}
	
	public void showProgress(){
		if(this.m_dlgProgress == null) {
			this.m_dlgProgress = new LoadingDialog(this);
			this.m_dlgProgress.setCancelable(true);
			this.m_dlgProgress.setCanceledOnTouchOutside(false);
			this.m_dlgProgress.show();
		}
	}
	
	public void hideProgress(){
		// Dismissing also forgets the dialog so the next showProgress creates a fresh one.
		if(this.m_dlgProgress != null && this.m_dlgProgress.isShowing()) {
			this.m_dlgProgress.dismiss();
			this.m_dlgProgress = null;
		}
	}
	
	public void onRate() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}
	
	public void onShare() {		
		isShareIntentRunning = true;
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "공유하기"));
	}
	
	public void onKakaoShare() {
		
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        
        // Keeps only the plain text send targets whose package name contains the matched string,
        // giving each its own explicit intent.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        if(!resInfos.isEmpty()){
                System.out.println("Have package");
                for(ResolveInfo resInfo : resInfos){
                        String packageName = resInfo.activityInfo.packageName;
                        Log.i("Package Name", packageName);
                        if(packageName.contains("com.kakao.talk")){
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                                intent.setPackage(packageName);
                                targetShareIntents.add(intent);
                        }
                }
                if(!targetShareIntents.isEmpty()){
                        System.out.println("Have Intent");
                        // The first match becomes the chooser's main target and the rest are extra
                        // initial choices; with one match the extra array is empty.
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "공유하기");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        // set only when a chooser really opens
                        isShareIntentRunning = true;
                        startActivity(chooserIntent);
                        
                        
                }else{
                        System.out.println("Do not Have Intent");
                }
        }
}
	
	public boolean checkSystemWritePermission() {
	    boolean retVal = true;

	    // Before API 23 writing system settings needs no runtime grant, so the default true
	    // stands.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        retVal = Settings.System.canWrite(this);
	    }

	    return retVal;
	}
}
