/*
 * Runs MessageReceivingService under Robolectric in its two delivery modes, chosen by the static
 * SplashActivity.inBackground flag. In the background, incoming messages are counted in the
 * service's shared preferences and a notification is posted. In the foreground, the splash
 * activity is started with the message's extras. setUp resets the app through AppTestSupport
 * before it creates a new service, so each test starts from the same stored state.
 */
package br.com.brivoro.timtorcedor.services;

import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageReceivingServiceTest {

	private MessageReceivingService service;
	private Context context;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MessageReceivingService.class).create().get();
	}

	@Test
	public void registrationStoresTheToken() {
		// A token must already be stored once setUp is done. Creating the service a second time
		// must keep that same value rather than replace it.
		String token = preferences().getToken();
		assertNotNull(token);

		Robolectric.buildService(MessageReceivingService.class).create();
		assertEquals(token, preferences().getToken());
	}

	@Test
	public void inTheBackgroundMessagesAreKeptAndNotified() {
		// inBackground is static and outlives a test, so each test sets it itself instead of
		// relying on test order.
		SplashActivity.inBackground = true;

		// Two messages with different start ids raise both counters to 2. The later one is kept
		// under MessageLine1, stored as key=value text.
		service.onStartCommand(new Intent().putExtra("mensagem", "Gol do Galo!"), 0, 1);
		service.onStartCommand(new Intent().putExtra("mensagem", "Fim de jogo"), 0, 2);

		assertEquals(2, MessageReceivingService.sharedPreferences.getInt(context.getString(R.string.num_of_missed_messages), 0));
		assertEquals(2, MessageReceivingService.sharedPreferences.getInt(context.getString(R.string.lines_of_message_count), 0));
		assertEquals("mensagem=Fim de jogo", MessageReceivingService.sharedPreferences.getString("MessageLine1", null));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.notification_number, so the service has
		// to post it under that id.
		assertNotNull(shadowOf(notifications).getNotification(R.string.notification_number));
	}

	@Test
	public void inTheForegroundAMessageOpensTheSplashWithItsExtras() {
		SplashActivity.inBackground = false;

		service.onStartCommand(new Intent().putExtra("mensagem", "Gol do Galo!"), 0, 1);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Gol do Galo!", started.getStringExtra("mensagem"));
	}
}
