/*
 * Exercises the standings screen along three routes: opened from the home screen's excerpt list,
 * opened from the games screen, and destroyed before its reply arrives. Each test polls through
 * waitForStandings until the standings list has an adapter, and assertClubStandsOut then checks
 * the same ten-row table with the club's row highlighted. Tests that build ClassificacaoActivity
 * directly use intent to pass a championship the same way the other screens do.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
public class ClassificacaoActivityTest {

	/**
	 * Runs before each test, so whatever backend switch a test turned on is set back before the
	 * next.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	@Test
	public void homeStandingsFetchTheChampionshipAndOpenItsGames() throws Exception {
		loggedIn();
		MainActivity main = startMain();
		// The click below needs a real first row, which exists only once the list has an adapter
		// and is shown.
		assertTrue(waitUntil(() -> {
			ListView list = (ListView) main.findViewById(R.id.classificacao_listview);
			return list != null && list.getAdapter() != null && list.isShown();
		}));
		ListView excerpt = (ListView) main.findViewById(R.id.classificacao_listview);
		excerpt.performItemClick(excerpt.getChildAt(0), 0, 0);
		Intent intent = nextStartedActivity();
		assertEquals(ClassificacaoActivity.class.getName(), intent.getComponent().getClassName());

		ClassificacaoActivity classificacao = Robolectric.buildActivity(ClassificacaoActivity.class, intent).setup().get();
		assertEquals("Campeonato Brasileiro", text(classificacao.findViewById(android.R.id.content), R.id.activity_classificacao_campeonato));
		assertClubStandsOut(waitForStandings(classificacao));

		View jogos = classificacao.findViewById(R.id.activity_classificacao_button_jogos);
		assertTrue(jogos.isEnabled());
		jogos.performClick();
		Intent next = shadowOf(classificacao).getNextStartedActivity();
		assertEquals(JogosActivity.class.getName(), next.getComponent().getClassName());
		// The title shows the championship's full name while the extra handed to the games screen
		// carries its short name.
		assertEquals("Brasileirão", ((Campeonato) next.getSerializableExtra(JogosActivity.EXTRA_SELECTED_CAMPEONATO)).shortName);
	}

	@Test
	public void fromJogosItShowsTheGroupsItWasGiven() throws Exception {
		JogosActivity jogos = JogosActivityTest.open(JogosActivityTest.intent("Campeonato Brasileiro", "Brasileirão"));
		// With the backend unavailable, the standings that appear can only come from what the
		// games screen passed along.
		BackendServer.setIndisponivel(true);
		jogos.findViewById(R.id.activity_jogos_button_classificacao).performClick();

		ClassificacaoActivity classificacao = Robolectric
				.buildActivity(ClassificacaoActivity.class, shadowOf(jogos).getNextStartedActivity()).setup().get();
		assertClubStandsOut(waitForStandings(classificacao));
		classificacao.findViewById(R.id.activity_classificacao_button_jogos).performClick();
		// Opened from the games screen, the games button closes this screen instead of starting a
		// second games screen.
		assertTrue(classificacao.isFinishing());
		assertNull(shadowOf(classificacao).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheStandingsArriveIgnoresTheirReply() throws Exception {
		// Replies are held while the first screen is built and torn down, so its request can only
		// be answered after destroy.
		BackendServer.setRetido(true);
		ClassificacaoActivity left = Robolectric.buildActivity(ClassificacaoActivity.class, intent()).setup().pause().stop().destroy().get();
		BackendServer.setRetido(false);
		// The replies held so far arrive before that of a screen opened now.
		waitForStandings(Robolectric.buildActivity(ClassificacaoActivity.class, intent()).setup().get());
		// Extra idling lets the held reply reach the destroyed screen; its games button staying
		// disabled shows the reply was not applied.
		idleFor(500);
		assertFalse(left.findViewById(R.id.activity_classificacao_button_jogos).isEnabled());
	}

	private static Intent intent() {
		Campeonato campeonato = new Campeonato();
		campeonato.name = "Campeonato Brasileiro";
		campeonato.shortName = "Brasileirão";
		return new Intent(RuntimeEnvironment.getApplication(), ClassificacaoActivity.class)
				.putExtra(ClassificacaoActivity.EXTRA_CAMPEONATO, campeonato);
	}

	/**
	 * assertTrue fails the test when waitUntil gives up before the fragment's list gets an
	 * adapter.
	 */
	private static ListAdapter waitForStandings(ClassificacaoActivity classificacao) throws InterruptedException {
		assertTrue(waitUntil(() -> {
			ListView list = (ListView) classificacao.findViewById(R.id.fragment_classificacao_listview);
			return list != null && list.getAdapter() != null;
		}));
		return ((ListView) classificacao.findViewById(R.id.fragment_classificacao_listview)).getAdapter();
	}

	/**
	 * getView with no recycled view builds each row fresh, so its background reflects only the
	 * adapter; for example row 1 must be the club and carry the opaque highlight 0xFFFFF3C4, while
	 * row 0 has no background.
	 */
	private static void assertClubStandsOut(ListAdapter standings) {
		assertEquals(10, standings.getCount());
		View club = standings.getView(1, null, null);
		assertEquals("Atlético-MG", text(club, R.id.adapter_classificacao_time));
		assertEquals(0xFFFFF3C4, ((ColorDrawable) club.getBackground()).getColor());
		assertNull(standings.getView(0, null, null).getBackground());
	}
}
