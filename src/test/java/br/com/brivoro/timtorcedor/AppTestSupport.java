package br.com.brivoro.timtorcedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

/**
 * What every test needs: the app's singletons made anew for this test's application (they are
 * statics, and Robolectric keeps statics between tests), and a way to wait for the main looper.
 */
public class AppTestSupport {

	/** Drops the singletons that hold the previous test's context and runs the app's start again. */
	public static TimTorcedorApplication resetApp() throws Exception {
		// FileProvider keeps the file roots of the first test that shared (another data dir) in a static cache.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		for (Class<?> type : new Class<?>[] { SharedPreferencesHelper.class, TimTorcedorManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		TimTorcedorApplication app = (TimTorcedorApplication) RuntimeEnvironment.getApplication();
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
	 * Waits, up to ten seconds, for the next activity that the app starts, idling the main looper
	 * meanwhile (the HTTP replies arrive on it).
	 */
	public static Intent nextStartedActivity() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static String startedClass(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static <T extends Activity> T start(Class<T> type) {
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
				parcel.setDataPosition(0);
				started.add(Intent.CREATOR.createFromParcel(parcel));
				parcel.recycle();
				return null;
			}
		});
		return started;
	}
}
