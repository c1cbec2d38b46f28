/*
 * Shows a splash screen, starts MessageReceivingService, and after a delay sends the user to the
 * terms screen, MainActivity or LoginActivity, then finishes itself. The static inBackground flag
 * is set false in onResume and onRestart and true in onStop and finish, so other code can tell
 * whether this screen is in front. On restart it reads the missed-message count from the service's
 * shared preferences, rebuilds the stored message lines, cancels the notification and resets both
 * counters.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.services.MessageReceivingService;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before routing runs; 5000 gives five seconds.
	 */
	private static int SPLASH_TIME_OUT = 5000;

	public static Boolean inBackground = true;
	private SharedPreferences sharedPreferences;
	/**
	 * Holds a preference key name read from resources, not a count; onRestart declares a local int
	 * with the same name, so the key is reached through this.numOfMissedMessages.
	 */
	private String numOfMissedMessages;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		numOfMissedMessages = getString(R.string.num_of_missed_messages);

		startService(new Intent(this, MessageReceivingService.class));

		// The routing runnable is posted on this activity's own handler, so onDestroy can remove
		// it if the splash closes before the delay ends.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// This method will be executed once the timer is over

				SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper.getInstance(SplashActivity.this);

				// The first-launch flag is cleared before leaving, so the terms screen is shown
				// only once. NO_HISTORY keeps the terms and login screens off the back stack,
				// while MainActivity is started without it.
				if (sharedPreferences.isFirstLauch()) {
					sharedPreferences.setBoolean(SharedPreferencesHelper.KEY_FISRT_LAUCH, false);

					Intent i = new Intent(SplashActivity.this, TermosCondicoesActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(i);

				} else {

					if (sharedPreferences.isLoginLauch()) {

						Intent i = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(i);

					} else {
						Intent i = new Intent(SplashActivity.this, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(i);

					}
				}

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) drops the routing that has not run yet.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();

		inBackground = true;
	};

	@Override
	protected void onRestart() {
		super.onRestart();

		inBackground = false;

		// The service's static preferences may still be null; the count then stays 0 and
		// getMessage takes the intent-extras branch.
		sharedPreferences = MessageReceivingService.sharedPreferences;

		int numOfMissedMessages = 0;
		if (sharedPreferences != null) {
			numOfMissedMessages = sharedPreferences.getInt(this.numOfMissedMessages, 0);
		}

		String newMessage = getMessage(numOfMissedMessages);
		if (newMessage != "") {
			Log.i("displaying message", newMessage);
		}
	}

	/**
	 * With a positive count, getMessage joins the stored lines MessageLine0 to MessageLine(n-1),
	 * each followed by a newline, and zeroes both counters with commit. Otherwise it lists the
	 * launching intent's extras as key=value lines. A blank line is always appended at the end.
	 */
	private String getMessage(int numOfMissedMessages) {

		String newMessage = "";
		String linesOfMessageCount = getString(R.string.lines_of_message_count);

		if (numOfMissedMessages > 0) {
			// Adds "s" only for counts above 1, so 1 logs "missed 1 message" and 3 logs "missed 3
			// messages".
			String plural = numOfMissedMessages > 1 ? "s" : "";
			Log.i("onResume", "missed " + numOfMissedMessages + " message" + plural);

			// Uses the field assigned in onRestart, and the bound is re-read on each pass; a
			// stored line count of 3 reads MessageLine0, MessageLine1 and MessageLine2.
			for (int i = 0; i < sharedPreferences.getInt(linesOfMessageCount, 0); i++) {
				String line = sharedPreferences.getString("MessageLine" + i, "");
				newMessage += line + "\n";

			}

			NotificationManager mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification.cancel(R.string.notification_number);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(this.numOfMissedMessages, 0);
			editor.putInt(linesOfMessageCount, 0);
			editor.commit();

		} else {
			Log.i("onResume", "no missed messages");

			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						newMessage += key + "=" + bundle.getString(key) + "\n";
					}
				}
			}
		}

		newMessage += "\n";
		return newMessage;
	}

	/**
	 * Sets inBackground true as soon as the splash closes itself after routing, not only later in
	 * onStop.
	 */
	@Override
	public void finish() {
		super.finish();

		inBackground = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		inBackground = false;
	}

}
