/*
 * Runs a floating video player as overlay windows that sit above other apps. onCreate registers
 * five broadcast receivers for notification actions, adds a hidden remove bar at the bottom and
 * the player window at the top, wires the buttons, seek bar and drag areas, posts the
 * notification, and picks the small or big layout. The shared web view MainActivity.wvVideo is
 * moved between playerView1 and playerView2 and driven through javascript: URLs. Notification
 * buttons send broadcasts whose receivers performClick the matching overlay buttons, so both paths
 * share onClick and the static GlobalValues state.
 */
package com.selbenix.fmusic.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbenix.fmusic.R;
import com.selbenix.fmusic.activity.MainActivity;
import com.selbenix.fmusic.common.GlobalValues;
import com.selbenix.fmusic.common.Util;

import java.util.List;
import java.util.Random;

public class AlwaysOnTopService extends Service implements OnTouchListener, OnClickListener {

	/**
	 * Set in onCreate, so the running instance can be reached statically, for example to call
	 * showPlayerState or onTime.
	 */
	public static AlwaysOnTopService miniPlayService;

	private WindowManager mWindowManager;

	public RelativeLayout rlPopPlayer;
	private RelativeLayout rlPopRemove;

	/**
	 * Its x/y accumulate drag offsets and its width switches between MATCH_PARENT (big) and
	 * WRAP_CONTENT (small); every change needs updateViewLayout to take effect.
	 */
	private LayoutParams mPlayerParams;
	private LayoutParams mRemoveParams;

	/**
	 * prevX/prevY hold the last raw touch point for per-event deltas; originalXPos/YPos hold the
	 * window's screen position at ACTION_DOWN, which isMiniClicked uses to tell a tap from a drag.
	 */
	private float prevX;
	private float prevY;
	private float originalXPos;
	private float originalYPos;

	/**
	 * Set true by any ACTION_MOVE; decides whether ACTION_UP is consumed.
	 */
	private boolean moving;

	public static boolean isServiceOn = false;

	public SeekBar seekbar;
	public TextView tvMin;
	public TextView tvMax;

	LinearLayout llyBig;
	LinearLayout llySmall;
	RelativeLayout playerView1;
	RelativeLayout playerView2;
	RelativeLayout dragView1;
	RelativeLayout dragView2;
	RelativeLayout dragView3;

	/**
	 * Starts false so the first showBigPlayer call goes ahead; also stops the web view being added
	 * twice to playerView1.
	 */
	private boolean isBig = false;

	@Override
	public void onCreate() {
		super.onCreate();

		miniPlayService = this;
		isServiceOn = true;

		// These action strings must match the ones makeNotification puts in its PendingIntents, or
		// the notification buttons reach no receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("close_notification");
		registerReceiver(mCloseReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("play_pause");
		registerReceiver(mPlayPauseReceiver, filter1);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("previous_intent");
		registerReceiver(mPreviousReceiver, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("next_intent");
		registerReceiver(mNextReceiver, filter3);

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("open_activity");
		registerReceiver(mOpenReceiver, filter4);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rlPopRemove = (RelativeLayout) inflater.inflate(R.layout.pop_remove, null, false);

		int nAlartType;
		// API 26 and newer require TYPE_APPLICATION_OVERLAY for app overlay windows; older
		// releases use TYPE_PHONE.
		if (VERSION.SDK_INT >= VERSION_CODES.O) {
			nAlartType = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			nAlartType = LayoutParams.TYPE_PHONE;
		}

		// Full-width drop target at the bottom, added hidden and shown only while a drag is in
		// progress; FLAG_NOT_FOCUSABLE leaves key input to whatever is underneath.
		mRemoveParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, nAlartType,
				LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mRemoveParams.gravity = Gravity.BOTTOM;
		rlPopRemove.setVisibility(View.GONE);
		mWindowManager.addView(rlPopRemove, mRemoveParams);

		rlPopPlayer = (RelativeLayout) inflater.inflate(R.layout.pop_player, null, false);
		rlPopPlayer.findViewById(R.id.iv_home).setOnClickListener(this);
		rlPopPlayer.findViewById(R.id.iv_resize).setOnClickListener(this);
		rlPopPlayer.findViewById(R.id.iv_close).setOnClickListener(this);
		rlPopPlayer.findViewById(R.id.iv_share).setOnClickListener(this);

		rlPopPlayer.findViewById(R.id.iv_pop_prev).setOnClickListener(this);
		rlPopPlayer.findViewById(R.id.iv_pop_play).setOnClickListener(this);
		rlPopPlayer.findViewById(R.id.iv_pop_next).setOnClickListener(this);

		rlPopPlayer.findViewById(R.id.iv_battery).setOnClickListener(this);

		// Initial offset 0,0 from the TOP|CENTER gravity set below, so x and y are offsets from
		// the top centre of the screen.
		mPlayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, nAlartType,
				LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		mPlayerParams.gravity = Gravity.TOP | Gravity.CENTER;

		mWindowManager.addView(rlPopPlayer, mPlayerParams);

		llyBig = (LinearLayout) rlPopPlayer.findViewById(R.id.lly_big);
		llySmall = (LinearLayout) rlPopPlayer.findViewById(R.id.lly_small);

		playerView1 = (RelativeLayout) rlPopPlayer.findViewById(R.id.playView1);
		playerView2 = (RelativeLayout) rlPopPlayer.findViewById(R.id.playView2);

		dragView1 = (RelativeLayout) rlPopPlayer.findViewById(R.id.dragView1);
		dragView1.setOnTouchListener(this);
		dragView2 = (RelativeLayout) rlPopPlayer.findViewById(R.id.dragView2);
		dragView2.setOnTouchListener(this);
		dragView3 = (RelativeLayout) rlPopPlayer.findViewById(R.id.dragView3);
		dragView3.setOnTouchListener(this);

		seekbar = (SeekBar) rlPopPlayer.findViewById(R.id.seekbar);
		tvMax = (TextView) rlPopPlayer.findViewById(R.id.tv_max);
		tvMin = (TextView) rlPopPlayer.findViewById(R.id.tv_min);

		// Labels refresh on every progress change, but only user drags are sent to the page's
		// onSeek, so setProgress calls from onTime do not seek the video back.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvMin.setText(Util.getTime(progress));
				tvMax.setText(Util.getTime(seekbar.getMax()));

				if (fromUser) {
					MainActivity.wvVideo.loadUrl("javascript:onSeek(" + progress + ");");
				}
			}
		});

		// Reads gVideoList at gVideoIndex, so both must be valid before the service starts.
		makeNotification();

		// gIsMini false opens the small layout; true opens the big one.
		if (!GlobalValues.gIsMini) {
			showSmallPlayer();
		} else {
			showBigPlayer();
		}
	}

	/**
	 * Only removes notification 100; the service and playback keep running.
	 */
	public BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
		}
	};
	
	/**
	 * Routing through performClick sends notification actions through onClick, so they get the
	 * same index bounds checks as the overlay buttons.
	 */
	public BroadcastReceiver mOpenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rlPopPlayer.findViewById(R.id.iv_home).performClick();
		}
	};

	public BroadcastReceiver mPreviousReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rlPopPlayer.findViewById(R.id.iv_pop_prev).performClick();
		}
	};

	public BroadcastReceiver mPlayPauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rlPopPlayer.findViewById(R.id.iv_pop_play).performClick();
		}
	};

	public BroadcastReceiver mNextReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
		}
	};

	@Override
	public void onDestroy() {

		// Removes both overlay windows, then unregisters the same five receivers onCreate
		// registered.
		if (null != mWindowManager) {
			if (null != rlPopPlayer) {
				mWindowManager.removeView(rlPopPlayer);
			}
			if (null != rlPopRemove) {
				mWindowManager.removeView(rlPopRemove);
			}
		}
		
		unregisterReceiver(mCloseReceiver);
		unregisterReceiver(mPreviousReceiver);
		unregisterReceiver(mNextReceiver);
		unregisterReceiver(mPlayPauseReceiver);
		unregisterReceiver(mOpenReceiver);

		isServiceOn = false;

		super.onDestroy();
	}

	/**
	 * DOWN records the start and shows the remove bar; MOVE shifts the window by the delta since
	 * the last event; UP ends the app when the window overlaps the remove bar, otherwise checks
	 * for a tap to expand. Returns true only for an UP after movement, so a drag is not also
	 * delivered as a click.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			prevX = event.getRawX();
			prevY = event.getRawY();
			int[] location = new int[2];
			rlPopPlayer.getLocationOnScreen(location);
			originalXPos = location[0];
			originalYPos = location[1];

			moving = false;
			rlPopRemove.setVisibility(View.VISIBLE);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			float xDiff = rawX - prevX;
			float yDiff = rawY - prevY;

			// Example: prev (100,200), now (130,190) gives x += 30 and y -= 10. The int cast drops
			// fractions while prevX/prevY still advance to the raw point.
			mPlayerParams.x += (int) xDiff;
			mPlayerParams.y += (int) yDiff;
			mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);

			moving = true;
			prevX = rawX;
			prevY = rawY;

			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (v != null && v.hasVibrator()) {
				if (isInterSect()) {
					// Pattern {0,400,200,400} with repeat index 0: buzz 400 ms, pause 200 ms, buzz
					// 400 ms, looping until cancel(); each MOVE over the remove bar restarts it.
					v.vibrate(new long[] { 0, 400, 200, 400 }, 0);
				} else {
					v.cancel();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isInterSect()) {
				killApp();
			}
			isMiniClicked();
			rlPopRemove.setVisibility(View.GONE);
			if (moving)
				return true;
		}
		return false;
	}

	/**
	 * Expands only when the small layout is visible and the window moved under 20 px on both axes
	 * since DOWN; e.g. from (50,80) to (62,95) gives differences 12 and 15, so it expands, while a
	 * 25 px shift in x does not.
	 */
	private void isMiniClicked() {
		int[] location = new int[2];
		rlPopPlayer.getLocationOnScreen(location);
		if (rlPopPlayer.findViewById(R.id.lly_small).getVisibility() == View.VISIBLE) {
			if (Math.abs(originalXPos - location[0]) < 20 && Math.abs(originalYPos - location[1]) < 20) {
				showBigPlayer();
			}
		}
	}

	/**
	 * A view can have only one parent, so the web view is removed from playerView2 before going
	 * into playerView1. The cast to RelativeLayout.LayoutParams relies on the new parent being a
	 * RelativeLayout.
	 */
	public void showBigPlayer() {
		if (isBig)
			return;

		mPlayerParams.width = LayoutParams.MATCH_PARENT;
		mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);
		
		llyBig.setVisibility(View.VISIBLE);
		llySmall.setVisibility(View.GONE);
		playerView2.removeView(MainActivity.wvVideo);
		playerView1.addView(MainActivity.wvVideo);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) MainActivity.wvVideo.getLayoutParams();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = LayoutParams.MATCH_PARENT;
		MainActivity.wvVideo.setLayoutParams(param);

		isBig = true;
	}

	/**
	 * Mirror of showBigPlayer with a WRAP_CONTENT window and the web view in playerView2; it has
	 * no isBig guard and always clears the flag.
	 */
	private void showSmallPlayer() {
		mPlayerParams.width = LayoutParams.WRAP_CONTENT;
		mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);
		
		llyBig.setVisibility(View.GONE);
		llySmall.setVisibility(View.VISIBLE);
		playerView1.removeView(MainActivity.wvVideo);
		playerView2.addView(MainActivity.wvVideo);
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) MainActivity.wvVideo.getLayoutParams();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = LayoutParams.MATCH_PARENT;
		MainActivity.wvVideo.setLayoutParams(param);

		isBig = false;
	}

	/**
	 * Builds screen rectangles from each window's location and measured size; Rect.intersect
	 * returns true on any overlap (it also shrinks rPlayer, which is not used again).
	 */
	private boolean isInterSect() {

		int[] nPlayerLoc = new int[2];
		int[] nRemoveLoc = new int[2];
		rlPopPlayer.getLocationOnScreen(nPlayerLoc);
		rlPopRemove.getLocationOnScreen(nRemoveLoc);

		Rect rPlayer = new Rect(nPlayerLoc[0], nPlayerLoc[1], nPlayerLoc[0] + rlPopPlayer.getMeasuredWidth(),
				nPlayerLoc[1] + rlPopPlayer.getMeasuredHeight());

		Rect rRemove = new Rect(nRemoveLoc[0], nRemoveLoc[1], nRemoveLoc[0] + rlPopRemove.getMeasuredWidth(),
				nRemoveLoc[1] + rlPopRemove.getMeasuredHeight());

		return rPlayer.intersect(rRemove);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			checkEnd();
			break;
		case R.id.iv_resize:
			showSmallPlayer();
			break;
		case R.id.iv_home:
			bringToForeground();
			break;
		case R.id.iv_share:
			onShare();
			break;
		case R.id.iv_pop_prev:
			// Stops at the first video; the next button below likewise stops at the last one, so
			// the index stays within gVideoList.
			if (GlobalValues.gVideoIndex == 0)
				return;

			GlobalValues.gVideoIndex--;
			playYoutubeVideo();
			break;
		case R.id.iv_pop_play:
			// The selected state is set by showPlayerState from the page's reported state, so a
			// selected button means playing and a click pauses.
			if (v.isSelected()) {
				MainActivity.wvVideo.loadUrl("javascript:pauseVideo();");
			} else {
				MainActivity.wvVideo.loadUrl("javascript:playVideo();");
			}
			break;
		case R.id.iv_pop_next:
			if (GlobalValues.gVideoIndex == GlobalValues.gVideoList.size() - 1)
				return;

			GlobalValues.gVideoIndex++;
			playYoutubeVideo();
			break;
		case R.id.iv_battery:
			// BaseActivity.onBecameForeground reads this flag once the activity is in front.
			GlobalValues.gIsBatterySave = true;
			bringToForeground();
		}
	}

	/**
	 * Marks playing and refreshes the notification before the new page loads, so gIsPlay is true
	 * before the page reports any state.
	 */
	private void playYoutubeVideo() {
		GlobalValues.gIsPlay = true;
		makeNotification();

		MainActivity.wvVideo
				.loadData(Util.getVideoHTML(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId), "text/html",
						"utf-8");
	}

	public void onShare() {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		intent.setType("text/plain");

		Intent chooser = Intent.createChooser(intent, "공유하기");
		// Needed because the chooser is started from the application context, not an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		getApplicationContext().startActivity(chooser);
	}

	/**
	 * Looks at up to 10 running tasks and moves every one whose top activity belongs to this
	 * package to the front.
	 */
	private void bringToForeground() {
		android.app.ActivityManager am = (android.app.ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
		if (!taskList.isEmpty()) {
			int size = taskList.size();
			for (int i = 0; i < size; i++) {
				android.app.ActivityManager.RunningTaskInfo task = taskList.get(i);
				if (task.topActivity.getPackageName().equals(this.getPackageName())) {
					am.moveTaskToFront(task.id, 0);
				}
			}
		}
	}

	private void checkEnd() {
		// nextInt(100) gives 0–99, so entry 4's f_percentage p succeeds p times in 100; e.g. p =
		// 30: 0–29 set gIsEndDialog and bring the app forward if gAdverImageList5 has images,
		// 30–99 end the app. A disabled entry always ends the app.
		if (GlobalValues.gAdverType.get(4).f_enable) {
			int nRate = GlobalValues.gAdverType.get(4).f_percentage;

			Random random = new Random();
			int nIdx = random.nextInt(100);

			if (nIdx < nRate) {
				if (GlobalValues.gAdverImageList5.size() > 0) {
					GlobalValues.gIsEndDialog = true;
					bringToForeground();
				} else {
					killApp();
				}
			} else {
				killApp();
			}
		} else {
			killApp();
		}
	}

	private void killApp() {
		// Stops the service and removes notification 100 before System.exit(1) ends the process.
		stopSelf();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
		ActivityManager.finishAllActivity();
		System.exit(1);
	}

	/**
	 * The notification is built asynchronously inside the loader callback, only once the current
	 * video's thumbnail has loaded. The five PendingIntents share request code 0 but have
	 * different actions, so they are distinct and do not overwrite each other.
	 */
	public void makeNotification() {
		ImageLoader.getInstance().loadImage(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).thumbnail,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap thumbBm) {

						Intent openIntent = new Intent("open_activity");
						Intent closeIntent = new Intent("close_notification");
						Intent playIntent = new Intent("play_pause");
						Intent preIntent = new Intent("previous_intent");
						Intent nextIntent = new Intent("next_intent");

						PendingIntent closePIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, closeIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent playPIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, playIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent prePIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, preIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent nextPIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, nextIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent openPIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0,
								openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						RemoteViews rvNoti = new RemoteViews(getPackageName(), R.layout.notification_bar);

						// The play/pause icon follows gIsPlay at the moment the thumbnail finishes
						// loading, not when makeNotification was called.
						rvNoti.setImageViewResource(R.id.iv_play,
								GlobalValues.gIsPlay ? R.drawable.pause_btn : R.drawable.play_btn);
						rvNoti.setImageViewBitmap(R.id.iv_photo, thumbBm);
						rvNoti.setOnClickPendingIntent(R.id.iv_close, closePIntent);
						rvNoti.setOnClickPendingIntent(R.id.iv_photo, openPIntent);
						rvNoti.setOnClickPendingIntent(R.id.iv_play, playPIntent);
						rvNoti.setOnClickPendingIntent(R.id.iv_next, nextPIntent);
						rvNoti.setOnClickPendingIntent(R.id.iv_prev, prePIntent);

						NotificationCompat.Builder builder = new NotificationCompat.Builder(AlwaysOnTopService.this)
								.setSmallIcon(R.drawable.ic_launcher).setContent(rvNoti).setOngoing(true);

						NotificationManager notificationManager = (NotificationManager) getSystemService(
								Context.NOTIFICATION_SERVICE);

						Notification n = builder.build();

						n.flags |= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(100, n);
					}
				});
	}

	public void showPlayerState(String stat) {
		// "1" means playing and selects the play button; any other value marks it as not playing.
		if (stat.equals("1")) {
			rlPopPlayer.findViewById(R.id.iv_pop_play).setSelected(true);
			GlobalValues.gIsPlay = true;
		} else {
			rlPopPlayer.findViewById(R.id.iv_pop_play).setSelected(false);
			GlobalValues.gIsPlay = false;
		}
		makeNotification();

		// "0" means the video ended: with repeat-all it goes to the next video through the next
		// button (nothing at the last index), otherwise the same video plays again.
		if (stat.equals("0")) {
			if (GlobalValues.gIsRepeatAll) {
				rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
			} else {
				MainActivity.wvVideo.loadUrl("javascript:playVideo();");
			}
		}
	}

	/**
	 * Values are parsed as floats and truncated; e.g. "215.7" and "12.9" give max 215 and progress
	 * 12, and the listener then updates the labels without seeking.
	 */
	public void onTime(String duration, String current) {
		seekbar.setMax((int) Float.parseFloat(duration));
		seekbar.setProgress((int) Float.parseFloat(current));
	}
}
