/*
 * Covers the games screen: reached from the drawer's championship list, shown for a cup with
 * fixture dates, and left before its reply arrives. open builds the screen and waits for the pager
 * to hold an adapter and at least two page views, which every test needs before reading pages.
 * intent builds the championship extra that ClassificacaoActivityTest also uses. bold reads a
 * view's typeface style bits to tell the club's highlighted names from others.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.models.Campeonato;

@RunWith(RobolectricTestRunner.class)
public class JogosActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	@Test
	public void drawerChampionshipOpensItsGamesByPhase() throws Exception {
		loggedIn();
		MainActivity main = startMain();
		// Drawer item 2 is the championship list that this test then reads.
		openDrawerItem(main, 2);
		assertTrue(waitUntil(() -> main.findViewById(R.id.fragment_campeonatos_listview) != null
				&& ((ListView) main.findViewById(R.id.fragment_campeonatos_listview)).getAdapter() != null));
		ListAdapter championships = ((ListView) main.findViewById(R.id.fragment_campeonatos_listview)).getAdapter();
		assertEquals(3, championships.getCount());
		View row = championships.getView(0, null, null);
		assertEquals("Campeonato Brasileiro", text(row, R.id.adapter_campeonato_name));
		row.performClick();

		JogosActivity jogos = open(nextStartedActivity());
		assertEquals("Campeonato Brasileiro", text(jogos.findViewById(android.R.id.content), R.id.activity_jogos_nome_campeonato));
		ViewPager pager = (ViewPager) jogos.findViewById(R.id.activity_jogos_pager);
		// The Brasileirão has eighteen pages; page 0 has an empty title while page 1 is titled 2ª
		// rodada.
		assertEquals(18, pager.getAdapter().getCount());
		assertEquals("", pager.getAdapter().getPageTitle(0).toString());
		assertEquals("2ª rodada", pager.getAdapter().getPageTitle(1).toString());

		// The pager's first attached child view supplies the first phase's list of five games.
		ListAdapter games = ((ListView) pager.getChildAt(0).findViewById(R.id.fragment_jogos_listview)).getAdapter();
		assertEquals(5, games.getCount());
		View clubGame = games.getView(0, null, null);
		// Reading the three fields together gives "Atlético-MG 2 0": the club's home name and both
		// scores, with the date hidden because the game has a score.
		assertEquals("Atlético-MG 2 0", text(clubGame, R.id.adapter_jogo_time_mandante, R.id.adapter_jogo_placar_mandante, R.id.adapter_jogo_placar_visitante));
		assertEquals(View.GONE, clubGame.findViewById(R.id.adapter_jogo_data).getVisibility());
		// Only the club's own name is bold; in a game without the club, neither side is.
		assertTrue(bold(clubGame.findViewById(R.id.adapter_jogo_time_mandante)));
		View otherGame = games.getView(1, null, null);
		assertFalse(bold(otherGame.findViewById(R.id.adapter_jogo_time_mandante)));
		assertFalse(bold(otherGame.findViewById(R.id.adapter_jogo_time_visitante)));

		View classificacao = jogos.findViewById(R.id.activity_jogos_button_classificacao);
		assertEquals(View.VISIBLE, classificacao.getVisibility());
		classificacao.performClick();
		assertEquals(ClassificacaoActivity.class.getName(), shadowOf(jogos).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void copaDoBrasilHidesTheClassificationAndShowsFixtureDates() throws Exception {
		JogosActivity jogos = open(intent("Copa do Brasil", "Copa do Brasil"));
		// The cup hides the standings button.
		assertEquals(View.GONE, jogos.findViewById(R.id.activity_jogos_button_classificacao).getVisibility());

		ViewPager pager = (ViewPager) jogos.findViewById(R.id.activity_jogos_pager);
		// Its second page is titled Semifinal.
		assertEquals("Semifinal", pager.getAdapter().getPageTitle(1).toString());
		ListAdapter games = ((ListView) pager.getChildAt(1).findViewById(R.id.fragment_jogos_listview)).getAdapter();
		View fixture = games.getView(0, null, null);
		// For an unplayed fixture the score is hidden and the date block shows weekday and time
		// instead.
		assertEquals(View.GONE, fixture.findViewById(R.id.adapter_jogo_placar).getVisibility());
		assertEquals(View.VISIBLE, fixture.findViewById(R.id.adapter_jogo_data).getVisibility());
		assertEquals("Quarta 23/09 22:00", text(fixture, R.id.adapter_jogo_data_weekday, R.id.adapter_jogo_data_horario));
	}

	@Test
	public void leavingBeforeTheGamesArriveIgnoresTheirReply() throws Exception {
		// Replies are held while the first screen is set up and destroyed, so its request is
		// answered only after it is gone.
		BackendServer.setRetido(true);
		JogosActivity left = Robolectric.buildActivity(JogosActivity.class, intent("Campeonato Brasileiro", "Brasileirão"))
				.setup().pause().stop().destroy().get();
		BackendServer.setRetido(false);
		// The replies held so far arrive before that of a screen opened now.
		open(intent("Campeonato Brasileiro", "Brasileirão"));
		// More idling lets the held reply reach the destroyed screen; its pager still having no
		// adapter shows the reply was dropped.
		idleFor(500);
		assertNull(((ViewPager) left.findViewById(R.id.activity_jogos_pager)).getAdapter());
	}

	static Intent intent(String nome, String nomeAbreviado) {
		Campeonato campeonato = new Campeonato();
		campeonato.name = nome;
		campeonato.shortName = nomeAbreviado;
		return new Intent(RuntimeEnvironment.getApplication(), JogosActivity.class)
				.putExtra(JogosActivity.EXTRA_SELECTED_CAMPEONATO, campeonato);
	}

	/** Starts the championship's games and waits for its phases. */
	static JogosActivity open(Intent intent) throws InterruptedException {
		assertEquals(JogosActivity.class.getName(), intent.getComponent().getClassName());
		JogosActivity jogos = Robolectric.buildActivity(JogosActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) jogos.findViewById(R.id.activity_jogos_pager);
		// More than one child is required because callers read pager.getChildAt(1) right after.
		assertTrue(waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 1));
		return jogos;
	}

	private static boolean bold(View view) {
		Typeface typeface = ((TextView) view).getTypeface();
		// A null typeface counts as not bold, and BOLD_ITALIC also passes because only the BOLD
		// bit is tested.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}
}
