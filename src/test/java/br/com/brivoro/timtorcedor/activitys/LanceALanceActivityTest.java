/*
 * Robolectric tests open the match centre against the local BackendServer and check its score
 * header, each pager page, reloads, recreation and the plays page's polling thread. Most tests
 * build the activity from a Match that carries only an identifier, and the identifier picks which
 * match the server answers with. The open helper then waits for the header to fill from that reply
 * before anything else is checked. Pages are found by fragment class among the fragment manager's
 * fragments. Lists are waited on until they have an adapter and are visible, because their data
 * arrive off the main thread.
 */
package br.com.brivoro.timtorcedor.activitys;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.AppTestSupport;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.adapter.EscalacaoAdapter;
import br.com.brivoro.timtorcedor.fragments.ClassificacaoFragment;
import br.com.brivoro.timtorcedor.fragments.EscalacaoFragment;
import br.com.brivoro.timtorcedor.fragments.EstatisticasFragment;
import br.com.brivoro.timtorcedor.fragments.PlacarAgregadoFragment;
import br.com.brivoro.timtorcedor.fragments.TempoRealFragment;
import br.com.brivoro.timtorcedor.fragments.TempoRealTwitterFragment;
import br.com.brivoro.timtorcedor.models.Escalacao;
import br.com.brivoro.timtorcedor.models.Match;

import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class LanceALanceActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from cleared app state and a reset server, so a scenario or outage set
		// by one test (setCenario, setIndisponivel) cannot leak into the next.
		AppTestSupport.resetApp();
		BackendServer.start();
		BackendServer.reset();
	}

	@Test
	public void liveCardOpensTheMatchCentreOnItsPlays() throws Exception {
		loggedIn();
		// The scenario has to be set before MainActivity starts, so that the home screen's first
		// load already contains the live card.
		BackendServer.setCenario("jogo");
		MainActivity main = startMain();
		// The card only exists once the home data have arrived, so clicking before this wait would
		// hit a null view.
		assertTrue(waitUntil(() -> main.findViewById(R.id.home_confira_ao_vivo) != null));
		main.findViewById(R.id.home_confira_ao_vivo).performClick();
		// open first asserts that the card's intent targets the match centre, then builds the
		// activity from that same intent, so the Match extra the card attached is the one used.
		LanceALanceActivity live = open(nextStartedActivity());

		// The text helper is given several ids under the content root, and the expected string
		// shows their texts joined by single spaces: visitor name, both scores, venue and
		// championship.
		assertEquals("Cruzeiro 2 1 Mineirão Campeonato Brasileiro", text(live.findViewById(android.R.id.content), R.id.placar_nome_time_visitor,
				R.id.placar_placar_home, R.id.placar_placar_visitor, R.id.placar_local_do_jogo, R.id.placar_nome_campeonato));

		View plays = page(live, TempoRealFragment.class);
		ListAdapter lances = waitForList(plays, R.id.fragment_tempo_real_listview);
		assertEquals(12, lances.getCount());
		// Every getView call here passes no convertView, so each row is inflated fresh and the
		// check covers only the adapter's binding for that position.
		View goal = lances.getView(3, null, null);
		assertTrue(text(goal, R.id.adapter_tempo_real_tempo, R.id.adapter_tempo_real_comentario).startsWith("64 GOL DO GALO! Luan Barros"));
		assertEquals(View.VISIBLE, goal.findViewById(R.id.adapter_tempo_real_image).getVisibility());
		assertEquals("+2", text(lances.getView(6, null, null), R.id.adapter_tempo_real_extra_time_text));
		assertEquals(View.GONE, lances.getView(11, null, null).findViewById(R.id.adapter_tempo_real_tempo).getVisibility());
	}

	@Test
	public void pagesShowLineupsStandingsStatisticsTweetsAndShare() throws Exception {
		// The intent is built directly, so this test skips the home screen and needs no logged-in
		// state.
		LanceALanceActivity live = open(intent(100));

		ListAdapter lineups = waitForList(page(live, EscalacaoFragment.class), R.id.fragment_escalacao_listview);
		assertEquals(13, lineups.getCount());
		View scorer = lineups.getView(2, null, null);
		assertEquals("Léo Silveira Lucas Vieira", text(scorer, R.id.adapter_escalacao_player_a, R.id.adapter_escalacao_player_b));
		assertEquals(View.VISIBLE, scorer.findViewById(R.id.adapter_escalacao_image_a_1).getVisibility());
		assertEquals(View.GONE, scorer.findViewById(R.id.adapter_escalacao_image_a_2).getVisibility());
		// Row 11 is read across both columns, with the b-side position text between the two names.
		View substitute = lineups.getView(11, null, null);
		assertEquals("Jô Santana T Marcelo Oliveira", text(substitute, R.id.adapter_escalacao_player_a,
				R.id.adapter_escalacao_position_player_b, R.id.adapter_escalacao_player_b));
		assertEquals(View.VISIBLE, substitute.findViewById(R.id.adapter_escalacao_image_a_0).getVisibility());

		// Tab positions depend on the match: for match 100, position 3 is standings, but for match
		// 95 the same position holds the aggregate page.
		clickTab(live, 3);
		ListAdapter standings = waitForList(page(live, ClassificacaoFragment.class), R.id.fragment_classificacao_listview);
		assertEquals(10, standings.getCount());
		// The cast fails unless the row background is a plain ColorDrawable, and its ARGB value
		// must match exactly.
		assertEquals(0xFFFFF3C4, ((ColorDrawable) standings.getView(1, null, null).getBackground()).getColor());

		clickTab(live, 4);
		View statistics = page(live, EstatisticasFragment.class);
		// The three texts are polled together because the statistics page fills them only after
		// its own server reply.
		assertTrue(waitUntil(() -> "56% 44% 10".equals(text(statistics, R.id.fragment_estatisticas_percent_a,
				R.id.fragment_estatisticas_percent_b, R.id.fragment_estatisticas_chutes_a))));
		View marker = statistics.findViewById(R.id.fragment_estatisticas_image_view_meio_campo);
		// The marker's position is checked through its FrameLayout left margin, which must come
		// out at exactly 30 for this match's data.
		assertEquals(30, ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin);

		clickTab(live, 5);
		View tweets = page(live, TempoRealTwitterFragment.class);
		assertEquals(0, ((ListView) tweets.findViewById(android.R.id.list)).getAdapter().getCount());
		// The failure button's parent is the container that gets hidden or shown, which is why the
		// test checks the parent's visibility and not the button's.
		assertEquals(View.GONE, ((View) tweets.findViewById(R.id.internet_failure_button).getParent()).getVisibility());
		Object adapter = ((ListView) tweets.findViewById(android.R.id.list)).getAdapter();
		// Reflection reads the adapter's private timeline and then its query, which must start
		// with the two team names followed by excluded terms.
		assertTrue(field(field(adapter, "timeline"), "query").toString().startsWith("jogo Atlético-MG Cruzeiro -merda -porra "));

		assertSharesScreenshot(live);
	}

	@Test
	public void aReloadsStandingsReplaceThePreviousOnes() throws Exception {
		LanceALanceActivity live = open(intent(100));
		TextView home = (TextView) live.findViewById(R.id.placar_nome_time_home);
		// Clearing the name first means the wait below can only pass once a second reply has
		// filled the header again.
		home.setText("");
		live.loadAoVivo(); // what the plays page's poll calls each minute
		assertTrue(waitUntil(() -> home.length() > 0));

		clickTab(live, 3);
		ListAdapter standings = waitForList(page(live, ClassificacaoFragment.class), R.id.fragment_classificacao_listview);
		Set<String> teams = new HashSet<String>();
		// Each row's team name goes into a set. Ten rows with ten distinct names shows that the
		// reload replaced the earlier rows: appending would give 20 rows, or duplicate names.
		for (int row = 0; row < standings.getCount(); row++) {
			teams.add(text(standings.getView(row, null, null), R.id.adapter_classificacao_time));
		}
		assertEquals(10, standings.getCount());
		assertEquals(10, teams.size());
	}

	@Test
	public void cupTieShowsTheAggregateOnPageThree() throws Exception {
		LanceALanceActivity live = open(intent(95));
		clickTab(live, 3);

		View aggregate = page(live, PlacarAgregadoFragment.class);
		// The three sections are consistent: a first leg of 1 x 1 plus a second leg of 2 x 0 gives
		// Atlético-MG 3 and Flamengo 1 in the aggregate.
		assertEquals("Atlético-MG 3 x 1 Flamengo", score(aggregate, ""));
		assertEquals("Flamengo 1 x 1 Atlético-MG", score(aggregate, "_ida"));
		assertEquals("Atlético-MG 2 x 0 Flamengo", score(aggregate, "_volta"));
	}

	@Test
	public void recreatedPagesKeepTheirMatchAndAFirstLegShowsTheShootout() throws Exception {
		// The controller is kept, and not just the activity, so that recreate can destroy and
		// rebuild the same activity later.
		ActivityController<LanceALanceActivity> controller = Robolectric.buildActivity(LanceALanceActivity.class, intent(65)).setup();
		waitForHeader(controller.get());
		// After recreation the fragment manager restores the pages. The plays page showing its
		// wait text and the empty lineup list show that the restored pages still load match 65 and
		// not an empty match.
		controller.recreate();
		View plays = page(controller.get(), TempoRealFragment.class);
		assertTrue(waitUntil(() -> plays.findViewById(R.id.wait_content).getVisibility() == View.VISIBLE));
		assertEquals(0, waitForList(page(controller.get(), EscalacaoFragment.class), R.id.fragment_escalacao_listview).getCount());

		// Recreation builds a new activity whose header loads again, so the test waits for it
		// before using the tabs.
		waitForHeader(controller.get());
		clickTab(controller.get(), 3);
		// Recreating with tab 3 selected checks that the aggregate page is restored with its data:
		// a 3 x 3 aggregate settled 4 to 3 on penalties.
		controller.recreate();
		View aggregate = page(controller.get(), PlacarAgregadoFragment.class);
		assertEquals("Atlético-MG 3 x 3 Cruzeiro", score(aggregate, ""));
		assertEquals("4 3", text(aggregate, R.id.fragment_placar_agregado_placar_mandante_penalti, R.id.fragment_placar_agregado_placar_visitante_penalti));
	}

	@Test
	public void aPlaysViewMadeAgainKeepsOnePollingThread() throws Exception {
		LanceALanceActivity live = open(intent(100));
		Fragment plays = fragment(live, TempoRealFragment.class);
		// Detaching destroys the plays page's view and attaching creates it again. If the new view
		// started another poll without ending the old one, the count after the sleep would be
		// higher than this baseline.
		int threads = pollingThreads();
		live.getSupportFragmentManager().beginTransaction().detach(plays).commit();
		live.getSupportFragmentManager().executePendingTransactions();
		live.getSupportFragmentManager().beginTransaction().attach(plays).commit();
		live.getSupportFragmentManager().executePendingTransactions();
		Thread.sleep(300);
		assertTrue(pollingThreads() <= threads);
	}

	@Test
	public void lineupRowsShowAnIconForEachGoalInTheirSixSlots() {
		// The single player has five goals plus a yellow card and an exit, seven entries in all,
		// while the row has six icon slots per side; every slot is expected to be visible.
		Escalacao escalacao = new Gson().fromJson("{\"formacoes\":[{\"jogador\":{\"nome\":\"Luan Barros\",\"tipo\":\"jogador\",\"posicao\":\"Atacante\"},"
				+ "\"informacoes\":[{\"nome\":\"gol\",\"quantidade\":5},{\"nome\":\"cartao amarelo\",\"quantidade\":1},{\"nome\":\"saida\",\"quantidade\":1}]}]}", Escalacao.class);
		// The same lineup is given twice, and the check covers both the a and b slot sets of row
		// 0.
		View row = new EscalacaoAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(escalacao, escalacao)).getView(0, null, null);
		for (String slot : new String[] { "a_0", "a_1", "a_2", "a_3", "a_4", "a_5", "b_0", "b_1", "b_2", "b_3", "b_4", "b_5" }) {
			// Slot ids are looked up by name at runtime, and the slot name is passed as the
			// assertion message so a failure shows which icon was hidden.
			assertEquals(slot, View.VISIBLE, row.findViewById(row.getResources().getIdentifier("adapter_escalacao_image_" + slot, "id", row.getContext().getPackageName())).getVisibility());
		}
	}

	/** Live threads running the plays page's poll (a thread of an earlier test may end meanwhile). */
	private static int pollingThreads() {
		int count = 0;
		// A thread counts once if any frame in its stack belongs to a class named with the
		// fragment's name plus "$", which means a nested or anonymous class of it.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			count += Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(TempoRealFragment.class.getName() + "$")) ? 1 : 0;
		}
		return count;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself and not its superclasses.
		// setAccessible lets the test read private fields.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void playsFailThenRetryAndPullToRefresh() throws Exception {
		// The outage is switched on before the activity is built, so the very first plays load
		// fails.
		BackendServer.setIndisponivel(true);
		LanceALanceActivity live = Robolectric.buildActivity(LanceALanceActivity.class, intent(100)).setup().get();
		View plays = page(live, TempoRealFragment.class);
		View failure = (View) plays.findViewById(R.id.internet_failure_button).getParent();
		// The test waits for the loading ball to exist and then be hidden, which marks the end of
		// the failed load.
		assertTrue(waitUntil(() -> plays.findViewById(R.id.loading_ball_image) != null && !plays.findViewById(R.id.loading_ball_image).isShown()));
		assertEquals(View.VISIBLE, failure.getVisibility());

		BackendServer.setIndisponivel(false);
		// With the server back up, the retry button reloads the list and hides the failure
		// container again.
		plays.findViewById(R.id.internet_failure_button).performClick();
		assertEquals(12, waitForList(plays, R.id.fragment_tempo_real_listview).getCount());
		assertEquals(View.GONE, failure.getVisibility());

		BackendServer.setIndisponivel(true);
		View swipe = plays.findViewById(R.id.swipe_tempo_real);
		// A synthetic drag from y 10 down to y 600 on the swipe layout triggers pull-to-refresh.
		// With the server down again, the refresh must bring the failure container back.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
		assertTrue(waitUntil(() -> failure.getVisibility() == View.VISIBLE));
	}

	@Test
	public void matchWithoutPlaysShowsTheWaitText() throws Exception {
		// Match 101 has no plays, so the page shows its wait text and leaves the list adapter
		// empty.
		LanceALanceActivity live = open(intent(101));
		View plays = page(live, TempoRealFragment.class);
		assertTrue(waitUntil(() -> plays.findViewById(R.id.wait_content).getVisibility() == View.VISIBLE));
		assertEquals(0, ((ListView) plays.findViewById(R.id.fragment_tempo_real_listview)).getAdapter().getCount());
	}

	private static Intent intent(int id) {
		// Only the identifier is set; the activity fetches everything else for the match from the
		// server.
		Match match = new Match();
		match.identifier = id;
		return new Intent(RuntimeEnvironment.getApplication(), LanceALanceActivity.class)
				.putExtra(LanceALanceActivity.SELECTED_MATCH, match);
	}

	/** Starts the match centre and waits for its header, filled from the match's reply. */
	private static LanceALanceActivity open(Intent intent) throws InterruptedException {
		assertEquals(LanceALanceActivity.class.getName(), intent.getComponent().getClassName());
		return waitForHeader(Robolectric.buildActivity(LanceALanceActivity.class, intent).setup().get());
	}

	private static LanceALanceActivity waitForHeader(LanceALanceActivity live) throws InterruptedException {
		// A non-empty home team name is taken as the sign that the match reply has been bound.
		assertTrue(waitUntil(() -> !text(live.findViewById(android.R.id.content), R.id.placar_nome_time_home).isEmpty()));
		return live;
	}

	private static void clickTab(LanceALanceActivity live, int position) {
		// The tab views are children of the indicator's first child, indexed by page position.
		// Idling the main looper afterwards runs the posted page switch before the caller looks up
		// the page.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) live.findViewById(R.id.activity_ao_vivo_indicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View page(LanceALanceActivity live, Class<? extends Fragment> type) {
		return fragment(live, type).getView();
	}

	private static Fragment fragment(LanceALanceActivity live, Class<? extends Fragment> type) {
		// The first fragment of the requested class is returned. If none is attached, the test
		// fails with the class name in the message.
		for (Fragment fragment : live.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static ListAdapter waitForList(View page, int id) throws InterruptedException {
		ListView list = (ListView) page.findViewById(id);
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE));
		return list.getAdapter();
	}

	/** "home score x score visitor" of the aggregate section ("") or of a leg ("_ida", "_volta"). */
	private static String score(View page, String leg) {
		// For the aggregate section the pieces are appended as " Atlético-MG", " 3", " x 1" and "
		// Flamengo". Trimming the leading space gives "Atlético-MG 3 x 1 Flamengo". A leg suffix
		// such as "_ida" is appended to each id name.
		String[] ids = { "time_mandante", "placar_mandante", "placar_visitante", "time_visitante" };
		StringBuilder score = new StringBuilder();
		for (String id : ids) {
			int resource = page.getResources().getIdentifier("fragment_placar_agregado_" + id + leg, "id", page.getContext().getPackageName());
			score.append(id.equals("placar_visitante") ? " x " : " ").append(text(page, resource));
		}
		return score.toString().trim();
	}
}
