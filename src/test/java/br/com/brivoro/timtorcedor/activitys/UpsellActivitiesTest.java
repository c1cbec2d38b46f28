/*
 * Robolectric tests for three screens that offer the Tim Torcedor plan. Each button is tapped and
 * the intent Robolectric records as started is read back. Call buttons fire ACTION_CALL intents,
 * and the other buttons start MainActivity or LoginActivity, finish the screen, or both. Rounded
 * custom buttons are found by walking the view tree and are told apart by order and label. The
 * last test follows the login intent into LoginActivity and drives its number confirmation through
 * a LoginActivityTest helper.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.startedClass;
import static br.com.brivoro.timtorcedor.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.RoundedCustomButton;

/** The screens that invite the user to become Tim Torcedor: BecomeTimTorcedor, RestrictArea, NaTraveClienteTim. */
@RunWith(RobolectricTestRunner.class)
public class UpsellActivitiesTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	/** Clicks the call buttons and checks each dials its number straight away. */
	private void assertCallButtonsDial(Activity activity) {
		// numbers and buttons are parallel arrays: the button at index i must dial the number at
		// the same index, so adding a button needs a number in the same slot.
		String[] numbers = { "tel:*222", "tel:*144" };
		int[] buttons = { R.id.button_infinity, R.id.button_liberty };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the recorded intent off the queue, so each click's
			// intent is read right after that click and cannot be mixed up with the next one.
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(numbers[i], call.getData().toString());
		}
		// Dialing leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void becomeTimTorcedorCallsAndEscapesToMain() {
		BecomeTimTorcedorActivity become = AppTestSupport.start(BecomeTimTorcedorActivity.class);
		assertCallButtonsDial(become);

		become.findViewById(R.id.become_button_escape).performClick();

		assertEquals(MainActivity.class.getName(), startedClass(shadowOf(become).getNextStartedActivity()));
		// Escape both starts MainActivity and finishes this screen.
		assertTrue(become.isFinishing());
	}

	@Test
	public void restrictAreaCallsAndLeadsToLogin() {
		RestrictAreaActivity restrict = AppTestSupport.start(RestrictAreaActivity.class);
		assertCallButtonsDial(restrict);

		restrict.findViewById(R.id.button_virei_tim_torcedor).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(shadowOf(restrict).getNextStartedActivity()));
		// Going to login keeps this screen open underneath; "not yet" starts nothing and only
		// finishes it.
		assertFalse(restrict.isFinishing());

		restrict.findViewById(R.id.button_not_yet).performClick();
		assertNull(shadowOf(restrict).getNextStartedActivity());
		assertTrue(restrict.isFinishing());
	}

	/**
	 * Depth-first walk: a RoundedCustomButton is collected and not searched further, and any other
	 * ViewGroup is searched child by child in order, so the list follows layout order.
	 */
	private static void findRoundedButtons(View view, List<RoundedCustomButton> found) {
		if (view instanceof RoundedCustomButton) {
			found.add((RoundedCustomButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findRoundedButtons(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static List<RoundedCustomButton> roundedButtons(Activity activity) {
		List<RoundedCustomButton> found = new ArrayList<RoundedCustomButton>();
		findRoundedButtons(activity.findViewById(android.R.id.content), found);
		// Exactly two rounded buttons must exist, because callers pick them by index 0 and 1.
		assertEquals(2, found.size());
		return found;
	}

	private static String label(RoundedCustomButton button) {
		return ((TextView) button.findViewById(R.id.rounded_custom_button_label)).getText().toString();
	}

	@Test
	public void naTraveNaoSouClienteGoesBack() {
		NaTraveClienteTimActivity naTrave = AppTestSupport.start(NaTraveClienteTimActivity.class);
		RoundedCustomButton naoSou = roundedButtons(naTrave).get(1);
		assertEquals(naTrave.getString(R.string.nao_sou_cliente_tim), label(naoSou));

		naoSou.performClick();

		assertNull(shadowOf(naTrave).getNextStartedActivity());
		assertTrue(naTrave.isFinishing());
	}

	@Test
	public void naTraveSouClienteOpensLoginAskingTheTimClient() throws Exception {
		// Built from an explicit ACTION_MAIN intent naming the activity, instead of
		// AppTestSupport.start as in the other tests.
		NaTraveClienteTimActivity naTrave = Robolectric.buildActivity(NaTraveClienteTimActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName("br.com.brivoro.timtorcedor", NaTraveClienteTimActivity.class.getName()))
				.setup().get();
		RoundedCustomButton sou = roundedButtons(naTrave).get(0);
		assertEquals(naTrave.getString(R.string.sou_cliente_tim), label(sou));
		// The "sou cliente" button has its icon hidden.
		assertEquals(View.GONE, sou.findViewById(R.id.rounded_custom_button_icon).getVisibility());

		sou.performClick();

		Intent toLogin = shadowOf(naTrave).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), startedClass(toLogin));
		// The login intent must carry EXTRA_LOGIN_INT_FLAG set to 1; the default of 0 makes a
		// missing extra fail.
		assertEquals(1, toLogin.getIntExtra(LoginActivity.EXTRA_LOGIN_INT_FLAG, 0));
		assertTrue(naTrave.isFinishing());

		// the login screen speaks to a TIM client, and a phone of another carrier hears it is not one
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		assertEquals(login.getString(R.string.cliente_tim), ((TextView) login.findViewById(R.id.login_bem_vindo)).getText().toString());
		assertEquals(login.getString(R.string.nao_sou_tim), ((Button) login.findViewById(R.id.login_button_escape)).getText().toString());
		// confirmNumber returns the confirmation dialog; waiting until the latest dialog is a
		// different one shows the app answered with a new dialog, whose title is then checked.
		AlertDialog confirm = LoginActivityTest.confirmNumber(login, "31 98888-7777");
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
		assertEquals(login.getString(R.string.login_not_tim_title),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_options_title)).getText().toString());
	}
}
