/*
 * Robolectric tests for the home in MainActivity. Each BackendServer scenario ("pre-jogo", "new",
 * "pos-jogo", "jogo") decides which cards exist. The tests cover the next-match and news carousels
 * moved by arrows and swipes, the standings excerpt, the cards that start other screens, and load
 * failure, retry and share. setUp logs in, and home() sets the scenario before starting
 * MainActivity so the home's request sees it. click() idles the main looper so posted work
 * finishes before views are read.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.*;
import br.com.brivoro.timtorcedor.activitys.*;
import br.com.brivoro.timtorcedor.models.*;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	private void home(String cenario) throws Exception {
		BackendServer.setCenario(cenario);
		main = startMain();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String nextMatch() {
		return text(R.id.proximo_jogo_time_a) + " x " + text(R.id.proximo_jogo_time_b);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Idling runs whatever the click posted, so the views show the new state before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a three-event gesture at y=10: down at fromX, move to the midpoint 50 ms later, and
	 * up at toX at 100 ms. For example, 250 to 20 is a leftward swipe through 135.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void eachScenarioHasItsLayout() throws Exception {
		int[] ids = { R.id.home_proximo_jogo, R.id.home_news_titulo_secao, R.id.placar_nome_campeonato, R.id.home_video_view,
				R.id.home_confira_ao_vivo };
		String[] cenarios = { "pre-jogo", "new", "pos-jogo", "jogo" };
		// One character per entry of ids, '1' meaning the view exists; "pos-jogo" is "11110",
		// every card but the live one. The message carries scenario and index to point at the
		// failing pair.
		String[] present = { "11000", "10000", "11110", "01101" };
		for (int c = 0; c < cenarios.length; c++) {
			home(cenarios[c]);
			for (int i = 0; i < ids.length; i++) {
				assertEquals(cenarios[c] + " " + i, present[c].charAt(i) == '1', main.findViewById(ids[i]) != null);
			}
		}
		// After the loop, main holds the last scenario, "jogo", whose score view reads "2".
		assertEquals("2", text(R.id.placar_placar_home));
	}

	@Test
	public void nextMatchCardGoesThroughTheNextMatchesByArrowsAndSwipe() throws Exception {
		home("pre-jogo");
		assertEquals("Atlético-MG x Cruzeiro", nextMatch());
		click(R.id.home_proximo_jogo_proximo);
		assertEquals("São Paulo x Atlético-MG", nextMatch());
		// Three taps forward return to the first match, so the card cycles through three matches
		// and wraps; back from the first goes to the last (Palmeiras).
		click(R.id.home_proximo_jogo_proximo);
		click(R.id.home_proximo_jogo_proximo);
		assertEquals("Atlético-MG x Cruzeiro", nextMatch());
		click(R.id.home_proximo_jogo_anterior);
		assertEquals("Atlético-MG x Palmeiras", nextMatch());
		// A right-to-left swipe advances, here wrapping to Cruzeiro, and the opposite swipe goes
		// back.
		swipe(main.findViewById(R.id.home_proximo_jogo), 250, 20);
		assertEquals("Atlético-MG x Cruzeiro", nextMatch());
		swipe(main.findViewById(R.id.home_proximo_jogo), 20, 250);
		assertEquals("Atlético-MG x Palmeiras", nextMatch());

		home("pos-jogo");
		// In "pos-jogo" the card starts on a different match.
		assertEquals("São Paulo x Atlético-MG", nextMatch());
	}

	@Test
	public void standingsShowTheClubBetweenItsNeighboursAndOpenTheTable() throws Exception {
		home("pre-jogo");
		ListView standings = (ListView) main.findViewById(R.id.classificacao_listview);
		// Three rows: the club with the team above it and the team below it.
		assertEquals(3, standings.getCount());
		String[] teams = { "Palmeiras", "Atlético-MG", "Vasco" };
		for (int i = 0; i < teams.length; i++) {
			assertEquals(teams[i], ((TextView) standings.getChildAt(i).findViewById(R.id.adapter_classificacao_time)).getText().toString());
		}

		// Tapping a row opens the full table, flagged as coming from the home and carrying the
		// championship.
		standings.performItemClick(standings.getChildAt(2), 2, 2);
		Intent intent = nextStartedActivity();
		assertTrue(intent.getBooleanExtra(ClassificacaoActivity.EXTRA_CAMPEONATO_HOME, false));
		assertEquals("Campeonato Brasileiro", ((Campeonato) intent.getSerializableExtra(ClassificacaoActivity.EXTRA_CAMPEONATO)).name);
	}

	@Test
	public void aReplyWithNoStandingsAndNoNewsShowsTheHomeWithoutThem() throws Exception {
		// An empty standings array and null news must still give a loaded home: the standings
		// block is GONE and the news arrows leave the text empty without failing.
		BackendServer.setNaHome("classificacao", "[]");
		BackendServer.setNaHome("noticias", null);
		home("pre-jogo");
		assertFalse(failed(main));
		assertEquals(View.GONE, main.findViewById(R.id.home_classificacao).getVisibility());
		click(R.id.home_news_anterior);
		click(R.id.home_news_proxima);
		assertEquals("", text(R.id.home_news_texto_noticia));
	}

	@Test
	public void newsCardGoesThroughTheNewsAndOpensTheOneShown() throws Exception {
		home("pre-jogo");
		assertEquals("Galo e Cruzeiro fazem o clássico da 9ª rodada", text(R.id.home_news_texto_noticia));
		click(R.id.home_news_proxima);
		assertEquals("Ingressos à venda para a semifinal", text(R.id.home_news_texto_noticia));
		click(R.id.home_news_anterior);
		// Starting from index 1, two taps back wrap to the last news item, which the "últimas
		// notícias" button then opens.
		click(R.id.home_news_anterior);
		assertEquals("Vitória de virada em Porto Alegre", text(R.id.home_news_texto_noticia));

		click(R.id.home_ultimas_noticias);
		Intent intent = nextStartedActivity();
		assertEquals(OpenNewsActivity.class.getName(), startedClass(intent));
		assertEquals("Vitória de virada em Porto Alegre", ((News) intent.getSerializableExtra(OpenNewsActivity.EXTRA_NEWS)).title);
	}

	@Test
	public void messageCardOpensTheLinkInItsText() throws Exception {
		home("pre-jogo");
		click(R.id.home_twitter_view);
		// The link found in the message text is opened with ACTION_VIEW; the intent is read from
		// the application's shadow.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://user.fanapp.example/jogo?id=100", intent.getDataString());
	}

	@Test
	public void sejaTreinadorCardOpensTheCoachGameForASubscriber() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		home("pre-jogo");

		click(R.id.home_seja_treinador_view);
		assertEquals(SejaTreinadorV2Fragment.class, content(main).getClass());
	}

	@Test
	public void videoCardAfterAMatchOpensTheVideosOnlyForASubscriberAsTheReplySays() throws Exception {
		home("pos-jogo");
		TimTorcedorManager manager = TimTorcedorManager.getInstance(main);
		// Before subscribing, none of the three flags is set, so the video card leads to
		// RestrictAreaActivity.
		assertFalse(manager.isTimTorcedor() || manager.isTimClient() || preferences().isTimClient());
		assertEquals("lances do jogo do Galo", text(R.id.home_videos_date));
		click(R.id.home_video_view);
		assertEquals(RestrictAreaActivity.class.getName(), startedClass(nextStartedActivity()));

		// "tim" also makes the phone a TIM client; after the home reloads, all three flags are set
		// from the reply and the card opens VideosFragment inside MainActivity.
		BackendServer.setAssinante(PHONE, "T", "tim");
		openDrawerItem(main, 0);
		waitForHome(main);
		assertTrue(manager.isTimTorcedor() && manager.isTimClient() && preferences().isTimClient());
		click(R.id.home_video_view);
		assertEquals(VideosFragment.class, content(main).getClass());
	}

	@Test
	public void liveCardOpensTheMatchCentre() throws Exception {
		home("jogo");

		click(R.id.home_confira_ao_vivo);
		Intent intent = nextStartedActivity();
		assertEquals(LanceALanceActivity.class.getName(), startedClass(intent));
		assertEquals(100, ((Match) intent.getSerializableExtra(LanceALanceActivity.SELECTED_MATCH)).identifier);
	}

	@Test
	public void leavingTheHomeBeforeItsReplyOpensTheOtherScreenAlone() throws Exception {
		// Replies are held so that drawer item 1 replaces the home before its reply; after
		// release, the news list must show, and 100 ms more lets the late home reply arrive
		// without touching it.
		BackendServer.setRetido(true);
		main = start(MainActivity.class);
		openDrawerItem(main, 1);
		BackendServer.setRetido(false);
		View news = content(main).getView().findViewById(R.id.fragment_news_listview);
		assertTrue(waitUntil(news::isShown));
		idleFor(100);
	}

	@Test
	public void failedLoadShowsTryAgainAndRetryLoads() throws Exception {
		BackendServer.setIndisponivel(true);
		main = start(MainActivity.class);
		assertTrue(waitUntil(() -> failed(main)));
		// After the failed load the home content stays GONE, and tapping retry once the server is
		// back must load and show it.
		assertEquals(View.GONE, main.findViewById(R.id.home_contentview).getVisibility());

		BackendServer.setIndisponivel(false);
		main.findViewById(R.id.internet_failure_button).performClick();
		waitForHome(main);
		assertTrue(main.findViewById(R.id.home_contentview).isShown());
	}

	@Test
	public void shareItemSharesAScreenshot() throws Exception {
		home("pre-jogo");

		shadowOf(main).clickMenuItem(R.id.action_share);
		// Share starts a chooser; the SEND intent is unwrapped from its EXTRA_INTENT.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
	}
}
