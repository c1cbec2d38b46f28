/*
 * Robolectric tests of what follows the splash screen: where it routes, the terms screen's accept
 * button, and how it clears missed messages. routeAfterSplash builds a splash and checks that it
 * started MessageReceivingService. It then shows that no activity has started after 4900 ms of
 * idling, but one has after 100 ms more, and returns the intent that was started. Routing is
 * decided by the first-launch and logged-in preference keys.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.idleFor;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.services.MessageReceivingService;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
	}

	private Intent routeAfterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageReceivingService.class.getName(), service.getComponent().getClassName());
		// The two idle steps bracket the delay: no route after 4900 ms, a route by 5000 ms.
		idleFor(4900);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		idleFor(100);
		assertTrue(splash.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensTheTermsOnce() {
		Intent next = routeAfterSplash();
		assertEquals(TermosCondicoesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags());

		// A second splash in the same test, with the preferences kept from the first, goes to
		// Login. This shows the first launch was recorded and the terms are shown only once.
		assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
	}

	@Test
	public void loggedInOpensMain() {
		preferences().setBoolean(SharedPreferencesHelper.KEY_FISRT_LAUCH, false);
		preferences().setBoolean(SharedPreferencesHelper.KEY_LOGGED_IN, true);

		assertEquals(MainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
	}

	@Test
	public void termsAcceptOpensLogin() {
		TermosCondicoesActivity terms = Robolectric.buildActivity(TermosCondicoesActivity.class).setup().get();

		terms.findViewById(R.id.termos_button_aceitar).performClick();

		Intent next = shadowOf(terms).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags());
		assertTrue(terms.isFinishing());
	}

	@Test
	public void restartReadsTheMissedMessagesBackAndClearsThem() {
		MessageReceivingService service = Robolectric.buildService(MessageReceivingService.class).create().get();
		// The app is marked as in the background before the message arrives, and this case must
		// produce one notification.
		SplashActivity.inBackground = true;
		service.onStartCommand(new Intent().putExtra("mensagem", "Gol do Galo!"), 0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Pausing, stopping and restarting the splash must reset both message counters and remove
		// the notification.
		controller.pause().stop().restart();

		SharedPreferences preferences = MessageReceivingService.sharedPreferences;
		Context context = RuntimeEnvironment.getApplication();
		// The default of -1 tells a missing key apart from a stored zero, so these checks pass
		// only if the counters were written as 0.
		assertEquals(0, preferences.getInt(context.getString(R.string.num_of_missed_messages), -1));
		assertEquals(0, preferences.getInt(context.getString(R.string.lines_of_message_count), -1));
		assertEquals(0, shadowOf(notifications).size());
	}
}
