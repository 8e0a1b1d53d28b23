/*
 * Turns alarm broadcasts carrying a scheduled card id into notifications, one at a time. onReceive
 * queues each valid id in a static list with a new notification id and starts a Handler runnable
 * if it is not running. The runnable takes the head of the queue and calls showNotification, which
 * looks the card up and builds a custom notification into mNotification. Only when that build
 * succeeds does it play the sound, vibrate and post the notification. It drops the head either way
 * and runs again 1.5 s later until the queue is empty.
 */
package bys.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import bys.activities.CardViewerSliderActivity;
import cardgallery.app.TheApp;

import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import app.common.util.time.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;

import mbc.tools.finance.greetingcardsgallery.R;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager = null;
	private Notification mNotification;
	private Context mContext = null;
	/**
	 * Static, so notification ids grow across every receiver instance in the process, starting at
	 * 1.
	 */
	private static int lastNotificationId = 0;
	/**
	 * Shared by all instances, while queueRunning and mHandler belong to the one that started the
	 * runner.
	 */
	private static ArrayList<ScheduledCard> mPendingCards = new ArrayList<ScheduledCard>();

	/**
	 * scheduledTime holds the value received as the card id, which is passed to getCard and sent
	 * as "card_id".
	 */
	private class ScheduledCard {
		long scheduledTime;
		int notificationId;
	}


	private Handler mHandler = new Handler();
	private boolean queueRunning = false;
	private AlarmPlayer mAlarmPlayer = null;

	/**
	 * Example: three ids queued together are handled about 0.5 s, 2.0 s and 3.5 s after the first
	 * enqueue, and a fourth run at 5.0 s finds the list empty and clears queueRunning.
	 */
	Runnable queueRunner = new Runnable() {
		@Override
		public void run() {
			if (mPendingCards.size() > 0) {
				ScheduledCard pendingCard = mPendingCards.get(0);
				// Gets 1 only when the data source, the card and its thumbnail are all present;
				// otherwise the entry is dropped silently.
				int cardPresented = showNotification(pendingCard);
				if (cardPresented != 0) {
					mAlarmPlayer.playSound(true);
					mAlarmPlayer.vibrate();
					mNotificationManager.notify(pendingCard.notificationId, mNotification);
				}
				mPendingCards.remove(0);
				queueRunning = true;
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1500);
			} else {
				queueRunning = false;
			}
		}
	};

	private int showNotification(ScheduledCard pendingCard) {
		int cardPresented = 0;

		Intent myIntent = new Intent(mContext, CardViewerSliderActivity.class);
		myIntent.putExtra("card_notification_id", pendingCard.notificationId);
		myIntent.putExtra("card_id", pendingCard.scheduledTime);
		myIntent.putExtra("opened_from", 3);

		Log.v("Alarm Service", "EXTRA_CARD_ID " + pendingCard.scheduledTime);

		CardDataSource cardDb = TheApp.getCardDataSource();
		if (cardDb == null) {
			//no data source available
		} else {
			CardRecord card = cardDb.getCard(pendingCard.scheduledTime);
			if (card == null) {
				//no card found
			} else {
				// Build Notification Bar Message

				mNotification = new Notification(R.drawable.app_icon,
						card.title, System.currentTimeMillis());
				RemoteViews contentView = new RemoteViews(
						mContext.getPackageName(),
						R.layout.notification_bar_layout);

				contentView.setTextViewText(R.id.txtNotiTitle, card.title);
				contentView.setTextViewText(R.id.txtNotiDesc,
						card.message);

				Calendar calendar = Calendar.getInstance();
				// The card's schedule is in epoch milliseconds and is shown formatted in the time
				// field.
				calendar.setTimeInMillis(card.schedule);

				String scheduleString = DateFormatter.formatDateTime(calendar);
				contentView.setTextViewText(R.id.txtNotiTime, scheduleString);

				byte[] imageData = card.thumbnail;
				if (imageData == null) {
					//no image found
				} else {
					Bitmap userImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					// Scale the bitmap to 150% of its dimensions.
					userImage = Bitmap.createScaledBitmap(userImage, (int) (userImage.getWidth() * 1.5d), (int) (userImage.getHeight() * 1.5d), true);
					contentView.setImageViewBitmap(R.id.imgNotiIcon, userImage);
					mNotification.contentView = contentView;

					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Using the notification id as request code keeps each pending intent
					// distinct, so notifications do not share extras; FLAG_ONE_SHOT lets it fire
					// only once.
					PendingIntent pendingIntent = PendingIntent.getActivity(mContext, pendingCard.notificationId, myIntent, PendingIntent.FLAG_ONE_SHOT);
					mNotification.contentIntent = pendingIntent;
					// An ongoing notification cannot be swiped away or removed by clearing all
					// notifications.
					mNotification.flags = Notification.FLAG_ONGOING_EVENT;
					contentView.setOnClickPendingIntent(0, pendingIntent);
					cardPresented = 1;
				}
			}
		}
		return cardPresented;
	}

	/**
	 * A runner that is already running picks the new entry up on its next pass, so it is only
	 * posted when idle.
	 */
	private void enqueueCard(long cardId) {
		ScheduledCard pendingCard = new ScheduledCard();
		pendingCard.scheduledTime = cardId;
		pendingCard.notificationId = ++lastNotificationId;
		mPendingCards.add(pendingCard);

		if (!queueRunning) {
			mHandler.postAtTime(queueRunner, SystemClock.uptimeMillis() + 500);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// A new player is made on every broadcast, so its repeat count and media player do not
		// carry over from earlier alarms.
		mAlarmPlayer = new AlarmPlayer(mContext);

		if (intent.hasExtra("scheduled card id")) {
			// A missing extra reads as -1, and any negative id is ignored.
			long desiredCard = intent.getLongExtra("scheduled card id", -1);
			Log.v("Easy Greetings", "Alarm Received SCHEDULED_CARD_ID " + desiredCard);
			if (desiredCard >= 0) {
				enqueueCard(desiredCard);
			}
		}
	}

	private class AlarmPlayer {
		private MediaPlayer mediaPlayer = null;
		private boolean suppressVibration = false;
		/**
		 * With two repeats the sound plays three times: the initial start plus two restarts from
		 * the completion listener.
		 */
		private final int maxRepeats = 2;
		private int repeatCount = 0;
		private Context context;
		Vibrator vibrator = null;
		/**
		 * No delay, 200 ms on, 50 ms off, 200 ms on; the -1 passed with it plays the pattern once.
		 */
		long[] vibrationPattern = {0, 200, 50, 200};

		private void vibrate() {
			if (!suppressVibration) {
				vibrator.vibrate(vibrationPattern, -1);
			}
		}

		public AlarmPlayer(Context context) {
			this.context = context;
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		public void playSound(boolean loudVolume) {
			Log.v("Alarm Receiver", "Play mMediaPlayer =" + mediaPlayer);
			if (mediaPlayer != null) {
				// The previous player is released before a new one is created, so restarted sounds
				// do not overlap.
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, R.raw.notification);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						if (repeatCount < maxRepeats) {
							repeatCount++;
							mediaPlayer.start();
						} else {
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
				});
				if (loudVolume) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				} else {
					mediaPlayer.setVolume(0.5f, 0.5f);
				}
				try {
					// create() hands the player over already prepared, so it starts at once.
					Log.v("Alarm Receiver", "starting media player" + mediaPlayer);
					// Resetting here gives each playSound call its own three plays.
					repeatCount = 0;
					mediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
