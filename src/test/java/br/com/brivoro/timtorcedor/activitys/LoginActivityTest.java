/*
 * Robolectric tests walk the login screen against BackendServer, whose setAssinante decides how
 * the server answers for the test phone. The number is typed and confirmed in a dialog, and the
 * server's answer then routes the user to PinCodeActivity, to BecomeTimTorcedorActivity, back to
 * the caller, or to an error dialog. typeNumber and confirmNumber share the typing and confirming
 * steps. One test carries the flow on through the pin code screen into MainActivity and checks the
 * stored preferences at each step.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.PHONE;
import static br.com.brivoro.timtorcedor.AppTestSupport.nextStartedActivity;
import static br.com.brivoro.timtorcedor.AppTestSupport.preferences;
import static br.com.brivoro.timtorcedor.AppTestSupport.startedClass;
import static br.com.brivoro.timtorcedor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	/** Types the number and presses OK; returns the dialog that follows. */
	static AlertDialog typeNumber(LoginActivity login, String number) {
		((EditText) login.findViewById(R.id.login_seu_numero)).setText(number);
		// The latest dialog is either the confirmation or, for a refused number, the
		// invalid-number dialog; the caller decides which it expects.
		login.findViewById(R.id.login_button_ok).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the number, presses OK and confirms it in the dialog, which sends it to the server. */
	static AlertDialog confirmNumber(LoginActivity login, String number) {
		AlertDialog confirm = typeNumber(login, number);
		// Every number typed in the tests ("(31) 98888-7777", "031 98888-7777", "31 98888-7777")
		// must be shown in this one format before it is confirmed.
		assertEquals("31 98888-7777", ((TextView) confirm.findViewById(R.id.dialog_confirmar_numero_text)).getText().toString());
		confirm.findViewById(R.id.dialog_positive_button).performClick();
		return confirm;
	}

	static String title(AlertDialog dialog) {
		// A missing dialog gives null instead of failing, so this helper can be polled inside
		// waitUntil before any dialog appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void subscriberConfirmsTheIssuedPincodeAndOpensMain() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		LoginActivity login = AppTestSupport.start(LoginActivity.class);

		confirmNumber(login, "(31) 98888-7777");

		Intent toPinCode = nextStartedActivity();
		assertEquals(PinCodeActivity.class.getName(), startedClass(toPinCode));
		assertEquals(PHONE, toPinCode.getStringExtra(PinCodeActivity.EXTRA_PHONE));
		assertEquals(1, toPinCode.getExtras().size()); // the code reaches the user by SMS, not the app
		// The server records the pincode it issued for this phone, and the test reads it there,
		// since the intent does not carry it.
		String pincode = BackendServer.pincode(PHONE);
		assertTrue(pincode.matches("\\d{4}"));
		assertTrue(login.isFinishing());
		assertTrue(preferences().isTimClient());

		// The pin code screen is built from the exact intent the login started, so it receives the
		// phone through EXTRA_PHONE.
		PinCodeActivity pinCode = Robolectric.buildActivity(PinCodeActivity.class, toPinCode).setup().get();
		((EditText) pinCode.findViewById(R.id.pin_code_seu_codigo)).setText(pincode);
		pinCode.findViewById(R.id.pin_code_button_ok).performClick();

		// the stand-in answers 403 unless this is the pincode it issued to this phone
		Intent toMain = nextStartedActivity();
		assertEquals(MainActivity.class.getName(), startedClass(toMain));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toMain.getFlags());
		assertTrue(pinCode.isFinishing());
		assertEquals(pincode, preferences().getPincode());
		assertEquals(PHONE, preferences().getPhone());
		assertTrue(preferences().isTimTorcedor());
		// MainActivity does not finish itself on start, which shows it accepts the logged-in state
		// saved above.
		assertFalse(Robolectric.buildActivity(MainActivity.class, toMain).setup().get().isFinishing());
	}

	@Test
	public void refusedNumberGetsNumeroInvalidoWithoutConfirming() throws Exception {
		LoginActivity login = AppTestSupport.start(LoginActivity.class);

		// A seven-digit number is refused. The dialog has no positive button, so nothing can be
		// confirmed or sent.
		AlertDialog dialog = typeNumber(login, "3198888");

		assertEquals(login.getString(R.string.numero_invalido), title(dialog));
		assertNull(dialog.findViewById(R.id.dialog_positive_button));
	}

	@Test
	public void nonSubscriberGetsNotTimTorcedorDialogLeadingToBecomeTimTorcedor() throws Exception {
		LoginActivity login = AppTestSupport.start(LoginActivity.class);

		AlertDialog confirm = confirmNumber(login, "031 98888-7777");
		// The wait is for a dialog other than the confirmation, which appears only after the
		// server's reply.
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(login.getString(R.string.login_not_tim_torcedor_title),
				((TextView) dialog.findViewById(R.id.dialog_options_title)).getText().toString());
		assertEquals(PHONE, preferences().getPhone());
		assertFalse(preferences().isTimClient());
		// Both buttons lead to the same screen. Each getNextStartedActivity call consumes one
		// intent, so the second pass checks the second click's intent.
		for (int button : new int[] { R.id.dialog_confirmar_escalacao_negative_button, R.id.dialog_confirmar_escalacao_positive_button }) {
			dialog.findViewById(button).performClick();
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(BecomeTimTorcedorActivity.class.getName(), startedClass(next));
			assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags());
		}
	}

	@Test
	public void serverFailureGetsNaoFoiPossivelValidar() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		BackendServer.setIndisponivel(true);
		LoginActivity login = AppTestSupport.start(LoginActivity.class);

		confirmNumber(login, "31 98888-7777");

		String expected = login.getString(R.string.nao_foi_possivel_validar_seu_numero);
		// The server failure is reported asynchronously, so the test polls until the latest dialog
		// has the expected title.
		assertTrue(waitUntil(() -> expected.equals(title(ShadowAlertDialog.getLatestAlertDialog()))));
		assertEquals(login.getString(R.string.tente_depois),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void timClientAskedByNaTraveIsSentBackWithoutPincode() throws Exception {
		BackendServer.setAssinante(PHONE, "", "tim");
		// The extra is passed with the value 1. With it, the login screen returns to its caller
		// without asking for a pincode.
		Intent intent = new Intent().putExtra(LoginActivity.EXTRA_LOGIN_INT_FLAG, 1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

		AlertDialog confirm = confirmNumber(login, "31 98888-7777");

		assertTrue(waitUntil(login::isFinishing));
		// No dialog follows the confirmation: the activity simply finishes.
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(preferences().isTimClient());
		assertEquals(PHONE, preferences().getPhone());
	}

	@Test
	public void escapeOpensBecomeTimTorcedor() throws Exception {
		LoginActivity login = AppTestSupport.start(LoginActivity.class);

		login.findViewById(R.id.login_button_escape).performClick();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BecomeTimTorcedorActivity.class.getName(), startedClass(next));
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags());
		assertTrue(login.isFinishing());
	}
}
