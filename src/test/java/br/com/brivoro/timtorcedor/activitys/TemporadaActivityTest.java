/*
 * Robolectric tests for the season screen. The first opens it from the main drawer and checks that
 * it settles on pager page 8 of twelve month pages. On that page, played matches show scores and
 * fixtures show the kick-off time instead, and moving to other tabs shows an empty month or
 * another month's list. The second checks that a screen destroyed before the BackendServer answers
 * keeps its initial state. Each test starts from a reset app and a started, reset BackendServer.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;

@RunWith(RobolectricTestRunner.class)
public class TemporadaActivityTest {

	@Before
	public void setUp() throws Exception {
		// The app is reset before the server is started and reset, so every test reads the same
		// default data from a blank app state.
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	@Test
	public void drawerSeasonOpensOnTheCurrentMonth() throws Exception {
		loggedIn();
		MainActivity main = startMain();
		// Drawer item 3 is the one that starts TemporadaActivity; the recorded intent is reused to
		// build the screen so that any extras it carries reach it.
		openDrawerItem(main, 3);
		Intent intent = nextStartedActivity();
		assertEquals(TemporadaActivity.class.getName(), intent.getComponent().getClassName());

		TemporadaActivity temporada = Robolectric.buildActivity(TemporadaActivity.class, intent).setup().get();
		assertEquals("Temporada 2014 do Galo", text(temporada.findViewById(android.R.id.content), R.id.temporda_title));
		ViewPager pager = (ViewPager) temporada.findViewById(R.id.activity_temporada_pager);
		// The pager only reaches page 8 and shows its content after the reply is handled, so the
		// test polls instead of asserting at once.
		assertTrue(waitUntil(() -> pager.getCurrentItem() == 8
				&& temporada.findViewById(R.id.activity_temporada_content).getVisibility() == View.VISIBLE));
		assertEquals(12, pager.getAdapter().getCount());
		assertEquals("SET", pager.getAdapter().getPageTitle(8).toString());
		assertTrue(waitUntil(() -> temporada.findViewById(R.id.ads_banner).getVisibility() == View.VISIBLE));

		ListAdapter september = ((ListView) page(pager, 8).findViewById(R.id.fragment_jogos_listview)).getAdapter();
		assertEquals(5, september.getCount());
		View played = september.getView(0, null, null);
		// Row 0 is a played match: text joins its competition/date view and both score views, here
		// "Copa do Brasil 02/09", "2" and "0".
		assertEquals("Copa do Brasil 02/09 2 0", text(played, R.id.adapter_jogo_temporada, R.id.adapter_jogo_placar_mandante, R.id.adapter_jogo_placar_visitante));
		View fixture = september.getView(3, null, null);
		// Row 3 is a fixture that has not been played, so its score block is GONE and its date
		// views show the competition and kick-off time instead.
		assertEquals(View.GONE, fixture.findViewById(R.id.adapter_jogo_placar).getVisibility());
		assertEquals("Copa do Brasil 22:00", text(fixture, R.id.adapter_jogo_data_campeonato, R.id.adapter_jogo_data_horario));

		ViewGroup tabs = (ViewGroup) ((ViewGroup) temporada.findViewById(R.id.activity_temporada_indicator)).getChildAt(0);
		// The indicator's first child holds the tabs; tapping tab 0 moves the pager, and idling
		// the main looper lets the page change and fragment creation finish before the page is
		// read.
		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View january = page(pager, 0);
		// January has no matches, so the empty-content view stands in place of a list.
		assertEquals(View.VISIBLE, january.findViewById(R.id.fragment_jogos_empty_content).getVisibility());
		assertEquals("Não há jogos do Galo", text(january, R.id.fragment_jogos_empty_content_title));
		ListAdapter february = ((ListView) page(pager, 1).findViewById(R.id.fragment_jogos_listview)).getAdapter();
		assertEquals("Campeonato Mineiro 01/02", text(february.getView(0, null, null), R.id.adapter_jogo_temporada));
	}

	@Test
	public void leavingBeforeTheSeasonArrivesIgnoresItsReply() throws Exception {
		// While replies are held, the first screen runs its whole lifecycle to destroy before any
		// answer, and its reply is released only after that.
		BackendServer.setRetido(true);
		TemporadaActivity left = Robolectric.buildActivity(TemporadaActivity.class).setup().pause().stop().destroy().get();
		BackendServer.setRetido(false);
		// The replies held so far arrive before that of a screen opened now.
		TemporadaActivity temporada = Robolectric.buildActivity(TemporadaActivity.class).setup().get();
		// Once the live screen has settled, idling 500 ms more gives the destroyed screen's held
		// reply time to be handled; its pager still at 0 and its first phase still "JAN" show the
		// reply changed nothing.
		assertTrue(waitUntil(() -> ((ViewPager) temporada.findViewById(R.id.activity_temporada_pager)).getCurrentItem() == 8));
		idleFor(500);
		assertEquals(0, ((ViewPager) left.findViewById(R.id.activity_temporada_pager)).getCurrentItem());
		assertEquals("JAN", left.fases.get(0).name);
	}

	/** The page's view; the pager's adapter hands back the fragment it already holds for the position. */
	private static View page(ViewPager pager, int position) {
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}
}
