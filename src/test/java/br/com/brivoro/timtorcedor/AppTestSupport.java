package br.com.brivoro.timtorcedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.fragments.HomeFragment;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;
import br.com.brivoro.timtorcedor.services.MessageReceivingService;

/**
 * What every test needs: the app's singletons made anew for this test's application (they are
 * statics, and Robolectric keeps statics between tests), and a way to wait for the main looper.
 */
public class AppTestSupport {

	public static final String PHONE = "31988887777";

	/** Drops the singletons that hold the previous test's context and runs the app's start again. */
	public static TimTorcedorApplication resetApp() throws Exception {
		// FileProvider keeps the file roots of the first test that shared (another data dir) in a static cache.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private, so reflection is needed to clear it.
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		// Any static field of the class's own type is taken as the singleton and nulled, so
		// getInstance builds it again with this test's application.
		for (Class<?> type : new Class<?>[] { SharedPreferencesHelper.class, TimTorcedorManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		TimTorcedorApplication app = (TimTorcedorApplication) RuntimeEnvironment.getApplication();
		// onCreate runs again only after the singletons are dropped, so the app's start sets them
		// up with this test's context.
		app.onCreate();
		return app;
	}

	public static SharedPreferencesHelper preferences() {
		return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper's clock forward. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits, up to a minute, for the next activity that the app starts, idling the main looper
	 * meanwhile (the HTTP replies arrive on it; a run's first request loads the HTTP classes, which
	 * can take more than ten seconds).
	 */
	public static Intent nextStartedActivity() throws InterruptedException {
		// 600 rounds of 100 ms sleep give about a minute, plus the idling time.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			// Sleeping gives the HTTP threads time to post their replies to the looper.
			Thread.sleep(100);
		}
		// null when nothing started in time; startedClass accepts null.
		return null;
	}

	/** Idles the main looper until the condition holds, for a minute at most. */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static String startedClass(Intent intent) {
		// null stays null, so a missing start fails the assertion instead of throwing here.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static <T extends Activity> T start(Class<T> type) {
		// setup() takes the activity through create, start, resume and visible.
		return org.robolectric.Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * From now on keeps every activity Intent the app starts as a device hands it over: parcelled at the
	 * start (Robolectric keeps the very Intent, whose extras the app may still change after the start).
	 */
	public static List<Intent> keepStartedAsParcelled() {
		final List<Intent> started = new ArrayList<Intent>();
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel parcel = Parcel.obtain();
				intent.writeToParcel(parcel, 0);
				// Rewinds so the copy is read from the start of what was written.
				parcel.setDataPosition(0);
				started.add(Intent.CREATOR.createFromParcel(parcel));
				parcel.recycle();
				// Returning null lets the start go on as usual.
				return null;
			}
		});
		return started;
	}

	/** A logged-in user as the app leaves one: terms seen, phone and pincode stored, push token registered. */
	public static void loggedIn() throws Exception {
		// The reset comes first so the preferences below go to this test's helper.
		resetApp();
		BackendServer.start();
		BackendServer.reset();
		preferences().setBoolean(SharedPreferencesHelper.KEY_FISRT_LAUCH, false);
		preferences().setBoolean(SharedPreferencesHelper.KEY_LOGGED_IN, true);
		preferences().setPhone(PHONE);
		preferences().setPincode("1234");
		// Creating the service registers the push id and stores it as the token.
		Robolectric.buildService(MessageReceivingService.class).create();
	}

	/** MainActivity as the splash opens it, once its home has loaded. */
	public static MainActivity startMain() throws Exception {
		MainActivity main = start(MainActivity.class);
		waitForHome(main);
		return main;
	}

	/** Waits until the home shown has its scenario's layout. */
	public static void waitForHome(final MainActivity main) throws Exception {
		// The home counts as loaded when the content frame holds a HomeFragment whose content view
		// has children.
		assertTrue(waitUntil(() -> content(main) instanceof HomeFragment
				&& ((ViewGroup) content(main).getView().findViewById(R.id.home_contentview)).getChildCount() > 0));
	}

	/** A load has ended in failure: the loading ball came and went, and the TryAgain view is shown. */
	public static boolean failed(Activity activity) {
		View ball = activity.findViewById(R.id.loading_ball_image);
		// Checks the parents, which are the roots the stubs inflated, since the handlers set their
		// visibility. A null ball means loading never showed.
		return ball != null && ((View) ball.getParent()).getVisibility() == View.GONE
				&& ((View) activity.findViewById(R.id.internet_failure_button).getParent()).getVisibility() == View.VISIBLE;
	}

	public static void openDrawerItem(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The texts of the views, joined by spaces. */
	public static String text(View root, int... ids) {
		// For example, views showing "2" and "1" give "2 1".
		return Arrays.stream(ids).mapToObj(id -> ((TextView) root.findViewById(id)).getText().toString()).collect(Collectors.joining(" "));
	}

	/** The share item starts a chooser with the screenshot. */
	public static void assertSharesScreenshot(Activity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent as its EXTRA_INTENT.
		assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}
}
