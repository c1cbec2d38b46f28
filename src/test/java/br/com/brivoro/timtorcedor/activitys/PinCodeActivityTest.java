/*
 * Robolectric test of the pin code screen: a code that differs from the one the server issued for
 * the phone must be refused. setUp builds the screen with the test phone as EXTRA_PHONE. typeCode
 * swaps the screen's HTTP client onto a one-thread executor so it can wait until exactly one
 * request has finished. It then idles the main looper, so the reply's callback runs before the
 * assertions.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.PHONE;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static br.com.brivoro.timtorcedor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

	private PinCodeActivity pinCode;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
		Intent intent = new Intent().putExtra(PinCodeActivity.EXTRA_PHONE, PHONE);
		pinCode = Robolectric.buildActivity(PinCodeActivity.class, intent).setup().get();
	}

	/** Types the code, presses OK and waits for the server's answer. */
	private void typeCode(String code) throws Exception {
		ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// The one-thread pool lets getCompletedTaskCount tell when the verification request has
		// returned.
		pinCode.client.setThreadPool(requests);
		((EditText) pinCode.findViewById(R.id.pin_code_seu_codigo)).setText(code);
		pinCode.findViewById(R.id.pin_code_button_ok).performClick();
		assertTrue(waitUntil(() -> requests.getCompletedTaskCount() == 1));
		// The request finishing on its worker is not enough; idling runs the callback it posted to
		// the main thread, which shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		requests.shutdown();
	}

	@Test
	public void codeOtherThanTheOneSentToThePhoneIsRefusedByTheServer() throws Exception {
		// Calling the login URL directly makes the server issue a pincode for the phone, and
		// reading the body to the end completes the request.
		try (InputStream login = new URL(ConfigHelper.loginUrl(PHONE, false)).openStream()) {
			login.readAllBytes();
		}
		// The code is picked to differ from the issued one: if the server issued 4821 the test
		// sends 4822, otherwise it sends 4821.
		typeCode(BackendServer.pincode(PHONE).equals("4821") ? "4822" : "4821");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pinCode.getString(R.string.picode_invalid_title), String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals(pinCode.getString(R.string.picode_invalid_text), String.valueOf(shadowOf(dialog).getMessage()));
		assertEquals(View.GONE, pinCode.findViewById(R.id.pin_code_progress).getVisibility());
		assertNull(shadowOf(pinCode).getNextStartedActivity());
		assertFalse(pinCode.isFinishing());
		// Nothing is stored when the code is refused: no pincode and no subscriber flag.
		assertNull(preferences().getPincode());
		assertFalse(preferences().isTimTorcedor());
	}
}
