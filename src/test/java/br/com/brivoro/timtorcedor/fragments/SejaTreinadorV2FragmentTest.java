/*
 * Robolectric tests open drawer item 5 (the coach game) from the main activity, tap its buttons
 * and open the activities it launches from their recorded intents, checking texts, pitch names,
 * piece drawables and tutorial dialogs. The static helpers walk the view tree: comIds collects
 * views depth-first, escalados and peca read the pitch through it, clicar climbs from a label to a
 * clickable ancestor, pagina shows and returns a ViewPager page, and abrir checks an intent's
 * target before building it. Each test sets BackendServer state before startMain, and most
 * assertions poll with waitUntil because replies arrive later.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.LanceALanceActivity;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.activitys.RestrictAreaActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesTempoRealActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorHistoricoActivity;
import br.com.brivoro.timtorcedor.helpers.SharedPreferencesHelper;

/** The coach game's hub and the screens it opens that only show (crowd, history, live comparison). */
@RunWith(RobolectricTestRunner.class)
public class SejaTreinadorV2FragmentTest {

	// PHONE: lineups for 90, 95 and 97, none for 100.
	/** Lineups for 100 (4-4-2, craque Lucas Prado, as the crowd's and the official team), 97, 95, 90. */
	static final String FONE_100 = "31999990001";
	/**
	 * Kept in layout order, goalkeeper first, to compare with escalados; index 9 is the slot whose
	 * piece the tests expect to be the craque drawable.
	 */
	static final List<String> TIME_100 = Arrays.asList("Vítor Almeida", "Marcos Ribeiro", "Léo Silveira", "Jeferson Duarte",
			"Douglas Pires", "Rafael Cardoso", "Leandro Dias", "Giovanni Alves", "Luan Barros", "Lucas Prado", "André Freitas");
	/**
	 * Only filters: comIds returns matches in layout order, not this array's order, and unlike
	 * findViewById it keeps every view with one of these ids, so repeated player ids all count and
	 * seven ids yield eleven names.
	 */
	static final int[] NOMES = { R.id.activity_seja_treinador_escalacoes_goleiro_text, R.id.activity_time_da_galera_goleiro_text,
			R.id.treinador_jogador_0, R.id.treinador_jogador_1, R.id.treinador_jogador_2, R.id.treinador_jogador_3, R.id.treinador_jogador_4 };
	/**
	 * Image counterpart of NOMES; peca indexes the matches in layout order, so slot 9 is the tenth
	 * image found.
	 */
	static final int[] PECAS = { R.id.activity_seja_treinador_escalacoes_goleiro_image, R.id.activity_time_da_galera_goleiro_image,
			R.id.treinador_jogador_0_image, R.id.treinador_jogador_1_image, R.id.treinador_jogador_2_image,
			R.id.treinador_jogador_3_image, R.id.treinador_jogador_4_image };

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	/** Drawer item 5, waiting for the next match. */
	static View abrirTreinador(MainActivity main) throws InterruptedException {
		openDrawerItem(main, 5);
		// content(main) is read once, so the wait polls this view; a non-empty team A name means
		// the next match has been bound.
		View v2 = content(main).getView();
		assertTrue(waitUntil(() -> text(v2, R.id.fragment_seja_treinador_v2_time_a).length() > 0));
		return v2;
	}

	/** Taps the clickable view that holds the label. */
	static void clicar(View raiz, String rotulo) {
		// A null id list walks every view, so the first TextView in layout order with this exact
		// text wins; contentEquals also matches styled CharSequence text.
		for (View view : comIds(raiz, null)) {
			if (view instanceof TextView && rotulo.contentEquals(((TextView) view).getText())) {
				// Labels can sit inside a clickable container, so the click goes to the nearest
				// clickable view, the TextView itself if it is clickable.
				while (!view.isClickable()) {
					view = (View) view.getParent();
				}
				view.performClick();
				return;
			}
		}
		throw new AssertionError(rotulo);
	}

	/** The views under raiz in layout order that have one of the ids (all of them for null). */
	static List<View> comIds(View raiz, int[] ids) {
		List<View> achados = new ArrayList<View>();
		// Pre-order walk: raiz comes before its children, which keep their index order, so a group
		// with children A (holding C) and B gives group, A, C, B.
		if (ids == null || Arrays.stream(ids).anyMatch(id -> id == raiz.getId())) {
			achados.add(raiz);
		}
		for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
			achados.addAll(comIds(((ViewGroup) raiz).getChildAt(i), ids));
		}
		return achados;
	}

	/** The names on the pitch, goalkeeper first. */
	static List<String> escalados(View raiz) {
		List<String> nomes = new ArrayList<String>();
		for (View nome : comIds(raiz, NOMES)) {
			// Hidden slots are skipped, so an empty pitch gives an empty list; getVisibility reads
			// only this view's own flag, not its parents'.
			if (nome.getVisibility() == View.VISIBLE) {
				nomes.add(((TextView) nome).getText().toString());
			}
		}
		return nomes;
	}

	/** The slot's piece, e.g. R.drawable.treinador_pecas_jogador_craque. */
	static int peca(View raiz, int slot) {
		// Unlike escalados this counts hidden images too; Robolectric's drawable shadow reports
		// the resource id the drawable came from, so it compares with R.drawable values.
		return shadowOf(((ImageView) comIds(raiz, PECAS).get(slot)).getDrawable()).getCreatedFromResId();
	}

	static <T extends Activity> T abrir(Class<T> tipo, Intent intent) {
		// The recorded intent is checked and then reused, so its extras reach the built activity;
		// setup() takes it through create, start and resume.
		assertEquals(tipo.getName(), startedClass(intent));
		return Robolectric.buildActivity(tipo, intent).setup().get();
	}

	/** The pager's page, made current. */
	static Fragment pagina(FragmentActivity activity, int id, int posicao) {
		ViewPager pager = (ViewPager) activity.findViewById(id);
		// Selecting the page and running pending transactions attaches its fragment with a view;
		// instantiateItem is then expected to return that fragment rather than a new one.
		pager.setCurrentItem(posicao);
		activity.getSupportFragmentManager().executePendingTransactions();
		return (Fragment) pager.getAdapter().instantiateItem(pager, posicao);
	}

	@Test
	public void hubShowsTheNextMatchTheTutorialOnceAndOpensItsFourScreens() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		View v2 = abrirTreinador(main);
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial.isShowing());
		assertEquals("Atlético-MG x Cruzeiro, Campeonato Brasileiro, Domingo, 13/09 às 16:00, Mineirão", String.format("%s x %s, %s, %s, %s",
				text(v2, R.id.fragment_seja_treinador_v2_time_a), text(v2, R.id.fragment_seja_treinador_v2_time_b),
				text(v2, R.id.fragment_seja_treinador_v2_campeonato), text(v2, R.id.fragment_seja_treinador_v2_date),
				text(v2, R.id.fragment_seja_treinador_v2_local)));

		clicar(v2, main.getString(R.string.montar_meu_time));
		assertEquals(SejaTreinadorFormacaoActivity.class.getName(), startedClass(nextStartedActivity()));
		// Both buttons open the same lineups activity and differ only in the tab extra: 1 here, 0
		// for the last team.
		clicar(v2, main.getString(R.string.ver_parcial_galera));
		assertEquals(1, nextStartedActivity().getIntExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_INT_POS, -1));
		clicar(v2, main.getString(R.string.ultimo_time));
		assertEquals(0, nextStartedActivity().getIntExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_INT_POS, -1));
		clicar(v2, main.getString(R.string.historico));
		assertEquals(SejaTreinadorHistoricoActivity.class.getName(), startedClass(nextStartedActivity()));

		// Reopening the hub after dismissing must create no dialog, so the latest one is still the
		// tutorial: it shows once.
		tutorial.dismiss();
		abrirTreinador(main);
		assertEquals(tutorial, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theGateFollowsHomesReplyNotAStoredFlag() throws Exception {
		// The flag is true but no subscriber is registered here; both entry points still go to
		// RestrictAreaActivity and the content stays HomeFragment, so the flag alone does not open
		// the game.
		preferences().setBoolean(SharedPreferencesHelper.KEY_TIM_TORCEDOR, true);
		MainActivity main = startMain();
		openDrawerItem(main, 5);
		assertEquals(RestrictAreaActivity.class.getName(), startedClass(nextStartedActivity()));
		assertTrue(content(main) instanceof HomeFragment);
		main.findViewById(R.id.home_seja_treinador_view).performClick();
		assertEquals(RestrictAreaActivity.class.getName(), startedClass(nextStartedActivity()));
	}

	/** "Ver parcial da galera" on tab 1 (Back goes to tab 0). */
	static View parcialDaGalera(MainActivity main) throws Exception {
		clicar(abrirTreinador(main), main.getString(R.string.ver_parcial_galera));
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, nextStartedActivity());
		ViewPager pager = (ViewPager) tela.findViewById(R.id.activity_escalacoes_pager);
		assertEquals(1, pager.getCurrentItem());
		// The page view is taken before Back, which on tab 1 moves the pager to tab 0 instead of
		// finishing.
		View galera = pagina(tela, R.id.activity_escalacoes_pager, 1).getView();
		tela.onBackPressed();
		assertTrue(pager.getCurrentItem() == 0 && !tela.isFinishing());
		return galera;
	}

	@Test
	public void crowdsPartialShowsTheCrowdsTeamOrElseTheWaitText() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		View galera = parcialDaGalera(main);
		assertTrue(waitUntil(() -> escalados(galera).size() == 11));
		assertEquals(TIME_100, escalados(galera));
		// Slot 9 has the craque piece, slot 10 the plain one, and the wait text stays hidden while
		// a team shows.
		assertEquals(R.drawable.treinador_pecas_jogador_craque, peca(galera, 9));
		assertEquals(R.drawable.treinador_pecas_jogador, peca(galera, 10));
		assertFalse(galera.findViewById(R.id.wait_content).isShown());

		// abrirTreinador still needs a next match in this scenario, but the crowd has no team, so
		// the wait text shows and no name is visible.
		BackendServer.setCenario("pos-jogo");
		View semGalera = parcialDaGalera(main);
		assertTrue(waitUntil(() -> semGalera.findViewById(R.id.wait_content).isShown()));
		assertEquals(main.getString(R.string.treinador_aguardando_galera), text(semGalera, R.id.wait_content));
		assertTrue(escalados(semGalera).isEmpty());
	}

	@Test
	public void historyListsThisPhonesLineupsWithTheirPoints() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.historico));
		SejaTreinadorHistoricoActivity historico = abrir(SejaTreinadorHistoricoActivity.class, nextStartedActivity());
		ListView lista = (ListView) historico.findViewById(R.id.activity_seja_treinador_historico_listview);
		assertTrue(waitUntil(() -> lista.getAdapter() != null));
		assertTrue(historico.findViewById(R.id.activity_seja_treinador_historico_tampao).isShown());
		String linhas = "";
		// getView with a null convertView inflates each row on its own, so every row is read even
		// if the ListView has not laid it out; each row's fields come back joined by spaces.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View linha = lista.getAdapter().getView(i, null, lista);
			linhas += text(linha, R.id.adapter_historico_jogo, R.id.adapter_historico_meus_pontos, R.id.adapter_historico_pontos_galera) + "\n";
		}
		assertEquals("Atlético-MG X Flamengo 15 35\nGrêmio X Atlético-MG 38 38\nFlamengo X Atlético-MG 23 23\n", linhas);
	}

	@Test
	public void duringTheMatchTheLiveCardLeadsToTheCrowdAndTheComparedLineups() throws Exception {
		// Subscriber, match scenario and stored phone all use FONE_100, so the app asks for that
		// phone's lineups.
		BackendServer.setAssinante(FONE_100, "T", "");
		BackendServer.setCenario("jogo");
		preferences().setPhone(FONE_100);
		MainActivity main = startMain();
		openDrawerItem(main, 5);
		// During a match the drawer item ends on the live fragment instead of the hub, so the test
		// polls for the swap.
		assertTrue(waitUntil(() -> content(main) instanceof SejaTreinadorAoVivoFragment));
		View aoVivo = content(main).getView();
		View botao = aoVivo.findViewById(R.id.fragment_seja_treinador_v2_button_ver_ao_vivo);
		assertTrue(waitUntil(botao::isEnabled));
		assertEquals("Cruzeiro", text(aoVivo, R.id.fragment_seja_treinador_v2_time_b));
		botao.performClick();
		LanceALanceActivity lance = abrir(LanceALanceActivity.class, nextStartedActivity());

		Dialog antes = ShadowDialog.getLatestDialog();
		// Comparing with the dialog seen before page 2 proves this page creates the tutorial on
		// first display; leaving to page 0 and back afterwards creates none.
		View galera = pagina(lance, R.id.activity_ao_vivo_pager, 2).getView();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial != antes && tutorial.isShowing());
		assertTrue(waitUntil(() -> escalados(galera).size() == 11));
		assertEquals("Time da Galera", text(galera, R.id.fragment_time_da_galera_title));
		tutorial.dismiss();
		pagina(lance, R.id.activity_ao_vivo_pager, 0);
		pagina(lance, R.id.activity_ao_vivo_pager, 2);
		assertEquals(tutorial, ShadowDialog.getLatestDialog());

		galera.findViewById(R.id.activity_time_da_galera_campo).performClick();
		SejaTreinadorFormacoesTempoRealActivity real = abrir(SejaTreinadorFormacoesTempoRealActivity.class, nextStartedActivity());
		View meu = pagina(real, R.id.activity_escalacoes_pager, 0).getView();
		assertTrue(waitUntil(() -> escalados(meu).size() == 11));
		assertEquals(TIME_100, escalados(meu));
		assertEquals("VOCÊ JÁ É UM TREINADOR", text(meu, R.id.fragment_escalacao_time_seja_treinador_titulo_pontuacao));
		assertEquals("Escalação perfeita, igual a oficial.", text(meu, R.id.fragment_escalacao_time_seja_treinador_texto_pontuacao));
		// Tabs 1 and 2 show the same eleven, and tab 3's history has one row per lineup of
		// FONE_100.
		for (int aba = 1; aba <= 2; aba++) {
			View time = pagina(real, R.id.activity_escalacoes_pager, aba).getView();
			assertTrue(waitUntil(() -> escalados(time).size() == 11));
			assertEquals(TIME_100, escalados(time));
		}
		ListView historico = (ListView) pagina(real, R.id.activity_escalacoes_pager, 3).getView()
				.findViewById(R.id.activity_seja_treinador_historico_listview);
		assertTrue(waitUntil(() -> historico.getAdapter() != null));
		assertEquals(4, historico.getAdapter().getCount());
		assertSharesScreenshot(real);
	}

	@Test
	public void leavingTheHubBeforeItsMatchArrivesLeavesItsViewsAlone() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
		waitForHome(controle.get());
		// Held replies keep the hub on its loading ball while the activity is destroyed below.
		BackendServer.setRetido(true);
		openDrawerItem(controle.get(), 5);
		View v2 = content(controle.get()).getView();
		assertTrue(waitUntil(() -> v2.findViewById(R.id.loading_ball_image) != null));
		controle.pause().stop().destroy();
		// Releasing the reply, sleeping for the background request and idling lets the late
		// callback run; the loading view's parent must still be visible, so it left the destroyed
		// hub's views alone.
		BackendServer.setRetido(false);
		Thread.sleep(1000);
		idleFor(100);
		assertEquals(View.VISIBLE, ((View) v2.findViewById(R.id.loading_ball_image).getParent()).getVisibility());
	}

	/** Replies the live comparison can get: a score message that ends at its "!", an empty official lineup. */
	@Test
	public void liveComparisonShowsAScoreEndingInItsBangAndAnEmptyOfficialLineup() throws Exception {
		// The match extra is an empty Bundle, so the replies below are fed by hand through
		// inner-class handler instances.
		Intent intent = new Intent().putExtra(SejaTreinadorFormacoesTempoRealActivity.EXTRA_SEJA_TREINADOR_MATCH, new Bundle());
		SejaTreinadorFormacoesTempoRealActivity real = Robolectric.buildActivity(SejaTreinadorFormacoesTempoRealActivity.class, intent).setup().get();
		SejaTreinadorMeuTimeAoVivoFragment meu = (SejaTreinadorMeuTimeAoVivoFragment) pagina(real, R.id.activity_escalacoes_pager, 0);
		View failure = meu.getView().findViewById(R.id.internet_failure_button);
		assertTrue(waitUntil(failure::isShown)); // no match: the stand-in has no lineups for it
		// The handler accepts unquoted keys and single quotes, and a success hides the failure
		// button.
		meu.new TimeDaGaleraResponseHandler().onSuccess(200, null, "{timeAssinante: {formacao: '4-4-2'}, craqueAssinante: {id: 1},"
				+ " jogadoresAssinante: [{jogador: {id: 1, nome: 'Vítor Almeida'}, posicao: 'G'}], mensagemAssinante: 'Parabéns!'}");
		assertFalse(failure.isShown());
		// Title and text are joined by a space: the message is upper-cased into the title up to
		// its "!", leaving the text empty.
		assertEquals("PARABÉNS! ", text(meu.getView(), R.id.fragment_escalacao_time_seja_treinador_titulo_pontuacao,
				R.id.fragment_escalacao_time_seja_treinador_texto_pontuacao));

		SejaTreinadorTimeOficialFragment oficial = (SejaTreinadorTimeOficialFragment) pagina(real, R.id.activity_escalacoes_pager, 2);
		assertTrue(waitUntil(oficial.getView().findViewById(R.id.internet_failure_button)::isShown));
		SejaTreinadorTimeOficialFragment.TimeOficialResponseHandler resposta = oficial.new TimeOficialResponseHandler();
		// onStart runs first, as for a real request, so the loading ball is seen giving way to the
		// wait text for an empty lineup list.
		resposta.onStart();
		resposta.onSuccess(200, null, "{escalacao: []}");
		assertFalse(oficial.getView().findViewById(R.id.loading_ball_image).isShown());
		assertTrue(oficial.getView().findViewById(R.id.wait_content).isShown());
	}
}
