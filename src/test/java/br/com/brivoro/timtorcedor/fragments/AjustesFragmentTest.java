/*
 * Robolectric tests for the settings list at drawer index 6. Its first row opens
 * ConfigurarNotificacaoActivity, whose seven category checkboxes are sent to the BackendServer on
 * back and loaded again on the next opening. A failed load shows a retry view. The second row
 * opens login unless the phone is already a subscriber. setUp logs in and starts MainActivity.
 * Ticks are encoded as the string of checked row positions, and the categories the server holds
 * are read by fetching the app's own URLs and parsing the JSON with Gson.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.*;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;

import com.google.gson.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class AjustesFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		loggedIn();
		main = startMain();
	}

	private View row(int position) {
		openDrawerItem(main, 6);
		// Opens settings afresh on every call, so rows read after returning home belong to a new
		// list; position counts only the rows currently drawn.
		return ((ListView) content(main).getView().findViewById(R.id.fragment_ajustes_listview)).getChildAt(position);
	}

	/** Taps "Configurar notificações" and opens the screen it starts. */
	private ConfigurarNotificacaoActivity openNotificacoes() throws Exception {
		View row = row(0);
		assertEquals("Configurar notificações", ((TextView) row.findViewById(R.id.adapter_ajustes_name)).getText().toString());
		row.performClick();
		// Robolectric only records the start, so the screen is built here from the recorded
		// intent.
		return Robolectric.buildActivity(ConfigurarNotificacaoActivity.class, nextStartedActivity()).setup().get();
	}

	private static ListView categories(ConfigurarNotificacaoActivity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.activity_notificacoes_listview);
		// A shown list with drawn children means the categories have loaded.
		assertTrue(waitUntil(() -> list.isShown() && list.getChildCount() > 0));
		assertEquals(7, list.getCount());
		return list;
	}

	private static String ticked(ListView list) {
		String ticked = "";
		for (int row = 0; row < list.getChildCount(); row++) {
			// Appends each checked row's index, so rows 0 and 2 checked give "02"; only drawn
			// children are read, and rows never drawn never appear.
			ticked += ((CheckBox) list.getChildAt(row).findViewById(R.id.adapter_config_checkbox)).isChecked() ? row : "";
		}
		return ticked;
	}

	@Test
	public void notificationCategoriesTickedAreSentOnLeavingAndShownOnReturn() throws Exception {
		ConfigurarNotificacaoActivity screen = openNotificacoes();
		ListView list = categories(screen);
		assertEquals("Gols", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_config_name)).getText().toString());
		assertEquals("", ticked(list));

		// Row 0 is ticked by tapping the row and row 2 by tapping its checkbox, so both ways of
		// ticking are covered.
		list.getChildAt(0).performClick();
		list.getChildAt(2).findViewById(R.id.adapter_config_checkbox).performClick();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// The categories are sent asynchronously after back; a log entry whose tag starts with
		// "Configura" is taken as the sign that the send has run.
		assertTrue(waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("Configura"))));

		assertEquals("02", ticked(categories(openNotificacoes())));
	}

	/** The categories the stand-in holds as sent for this user, read at the app's own URL (which may also set them). */
	private static String categoriaPush(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonObject("assinante").get("categoriaPush").getAsString();
		}
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void redrawnRowsShowTheLastTickAndJustTheTickedCategoriesAreSent() throws Exception {
		String token = preferences().getToken();
		// Stores gol and substituicao on the server through the activation URL before the screen
		// opens; the returned value is not used.
		categoriaPush(ConfigHelper.activeNotificationUrl(token, "gol,substituicao", false));
		ConfigurarNotificacaoActivity screen = openNotificacoes();
		ListView list = categories(screen);
		assertTrue(list.getLastVisiblePosition() < 6); // substituicao's row is never drawn
		// Row 0 (set from the server) is unticked and row 3 is ticked; after invalidateViews
		// redraws the rows, only "3" is checked, so a redraw keeps the latest ticks.
		list.getChildAt(0).performClick();
		list.getChildAt(3).findViewById(R.id.adapter_config_checkbox).performClick();
		list.invalidateViews();
		idleFor(100);
		assertEquals("3", ticked(list));

		screen.onBackPressed();
		assertTrue(waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("Configura"))));
		// The sent list drops gol, keeps substituicao although its row never drew, and adds the
		// row-3 category.
		assertEquals("substituicao,videos", categoriaPush(ConfigHelper.statusNotificationUrl(token, false)));
	}

	@Test
	public void notificationsFailedLoadShowsTryAgainAndRetryLoads() throws Exception {
		// With the server unavailable the first load fails, so the failure view shows and the
		// content view is GONE.
		BackendServer.setIndisponivel(true);
		final ConfigurarNotificacaoActivity screen = openNotificacoes();
		assertTrue(waitUntil(() -> failed(screen)));
		assertEquals(View.GONE, screen.findViewById(R.id.content_view).getVisibility());

		BackendServer.setIndisponivel(false);
		screen.findViewById(R.id.internet_failure_button).performClick();
		ListView list = categories(screen);
		// a load that fails after the categories are read is retried the same way
		final Object loaded = list.getAdapter();
		screen.tryAgain();
		assertTrue(waitUntil(() -> list.getAdapter() != loaded && list.isShown()));
		categories(screen);
	}

	@Test
	public void vireiTimTorcedorOpensTheLoginUnlessAlreadySubscribed() throws Exception {
		row(1).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass(nextStartedActivity()));

		// Once the server marks the phone as a subscriber, reopening the home and waiting for it
		// refreshes that status, so the row shows an alert and starts nothing.
		BackendServer.setAssinante(PHONE, "T", "");
		openDrawerItem(main, 0);
		waitForHome(main);
		row(1).performClick();
		assertEquals(main.getString(R.string.ja_e_tim_torcedor), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
