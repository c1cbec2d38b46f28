/*
 * On creation, opens the shared preferences and stores the push registration id. Each start
 * delivers one message. If SplashActivity.inBackground is true, the message is appended to the
 * preferences and a notification with the missed count is posted. Otherwise SplashActivity is
 * started with the message as its extras.
 */
package br.com.brivoro.timtorcedor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.SplashActivity;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

import com.push.PushService;

/**
 * Registers the device with the push service, keeping the registration id as the "token" pref, and
 * receives the push messages: an Intent whose extras are Strings.
 */
public class MessageReceivingService extends Service {

	private static final String CHANNEL_ID = "mensagens";

	/**
	 * The app's preferences (the file SharedPreferencesHelper opens); SplashActivity reads the missed
	 * messages back from it.
	 */
	public static SharedPreferences sharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate so that onStartCommand can use it. MODE_MULTI_PROCESS asks for the file
		// to be re-read when another process has changed it.
		sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);

		String registrationId = PushService.register(this);
		SharedPreferencesHelper.getInstance(this).setString(SharedPreferencesHelper.KEY_TOKEN, registrationId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An Intent without extras is ignored.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (SplashActivity.inBackground) {
				saveToLog(extras);
				postNotification();
			} else {
				Intent splash = new Intent(this, SplashActivity.class);
				// Starting an activity from a Service needs NEW_TASK, because there is no calling
				// task.
				splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				splash.putExtras(extras);
				startActivity(splash);
			}
		}
		// If killed, the service is not recreated until a new start Intent arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Appends the message's lines ("key=value") after those already stored under "MessageLine"+i
	 * and counts one more missed message.
	 */
	private void saveToLog(Bundle extras) {
		String numOfMissedMessages = getString(R.string.num_of_missed_messages);
		String linesOfMessageCount = getString(R.string.lines_of_message_count);

		// Example: with 3 lines stored, extras "title" and "body" write MessageLine3 and
		// MessageLine4, store 5 as the line count and raise the missed count by one. Key order
		// follows keySet.
		int lines = sharedPreferences.getInt(linesOfMessageCount, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (String key : extras.keySet()) {
			editor.putString("MessageLine" + lines, key + "=" + extras.getString(key));
			lines++;
		}
		editor.putInt(linesOfMessageCount, lines);
		editor.putInt(numOfMissedMessages, sharedPreferences.getInt(numOfMissedMessages, 0) + 1);
		// commit() writes synchronously, so the missed count is saved before postNotification
		// reads it.
		editor.commit();
	}

	private void postNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does nothing, so this can run on every post.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		int missed = sharedPreferences.getInt(getString(R.string.num_of_missed_messages), 0);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

		builder.setSmallIcon(R.drawable.ic_notificacao)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_text, missed))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		// The id is fixed, so each post replaces the previous notification instead of adding
		// another one.
		notificationManager.notify(R.string.notification_number, builder.getNotification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
