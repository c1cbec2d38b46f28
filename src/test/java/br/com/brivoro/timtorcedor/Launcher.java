/*
 * Builds the app's screens in Robolectric the way a device would reach them and reports where the
 * chain ends. launch starts the backend, picks the first intent, then repeatedly builds the named
 * activity and idles the main looper until that activity starts another or its waiting time runs
 * out. The last activity built is the one reported: launch hands its decor view to printTexts,
 * which walks the view tree, and then draws the same view into a bitmap.
 */
package br.com.brivoro.timtorcedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Starts the app in its host, as the system would: the manifest's launcher activity (or the one
 * named by -Dlaunch.activity), then each activity started after it, until one rests. Prints that
 * screen's class and texts and saves its picture as target/screen.png. Run by the README's start
 * command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		BackendServer.start();
		// An unset property gives the empty default, which selects the package's launch intent;
		// any other value is taken as a fully qualified activity class name.
		String name = System.getProperty("launch.activity", "");
		Intent intent = name.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
						RuntimeEnvironment.getApplication().getPackageName())
				: new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = null;
		// At most ten activities are built, so a screen that keeps starting others cannot loop
		// forever; the last one built is reported even if it asked for another.
		for (int hop = 0; intent != null && hop < 10; hop++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			// Cleared so the inner loop ends early only when this new activity starts something.
			intent = null;
			// Up to eight rounds per activity: each round advances the simulated clock one second,
			// sleeps 200 ms of real time so background threads can post their replies, then runs
			// what they posted.
			for (int second = 0; intent == null && second < 8; second++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
				// Taking the intent removes it from the application's queue, so the same start is
				// never followed twice.
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		System.out.println("Screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, so the picture matches what setup laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a hidden
	 * container are never printed; otherwise non-empty texts print in depth-first order, parents
	 * before children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
