/*
 * Robolectric tests for the coach game's lineup screen, SejaTreinadorFormacoesActivity and its
 * "meu time" page. They cover choosing a formation, filling its eleven slots in JogadoresActivity,
 * choosing a craque in CraqueActivity, and confirming and sending. They also reload the last team,
 * recreate the screen, fail loads, and map formation rows to slot codes. Child screens are built
 * from the recorded intent, used, and their result handed back with receiveResult. guardado reads
 * the lineup the BackendServer holds and flattens it for comparison.
 */
package br.com.brivoro.timtorcedor.fragments;

import static br.com.brivoro.timtorcedor.AppTestSupport.*;
import static br.com.brivoro.timtorcedor.fragments.SejaTreinadorV2FragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.CraqueActivity;
import br.com.brivoro.timtorcedor.activitys.JogadoresActivity;
import br.com.brivoro.timtorcedor.activitys.MainActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacaoActivity;
import br.com.brivoro.timtorcedor.activitys.SejaTreinadorFormacoesActivity;
import br.com.brivoro.timtorcedor.helpers.ConfigHelper;
import br.com.brivoro.timtorcedor.models.FormacaoEnum;
import br.com.brivoro.timtorcedor.models.Match;
import br.com.brivoro.timtorcedor.models.Player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Building, changing and sending a lineup, and the position codes it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SejaTreinadorMeuTimeFragmentTest {

	@Before
	public void setUp() throws Exception {
		loggedIn();
	}

	/**
	 * Taps the slot and, in JogadoresActivity, the first player not chosen yet (the chosen ones are grey and
	 * take no tap); returns "tab:row" of the pick.
	 */
	static String escolherJogador(SejaTreinadorFormacoesActivity tela, View meuTime, int slot) throws Exception {
		// The slot index picks the piece among the views whose ids are in PECAS, in that list's
		// order.
		comIds(meuTime, PECAS).get(slot).performClick();
		Intent pedido = nextStartedActivity();
		JogadoresActivity jogadores = abrir(JogadoresActivity.class, pedido);
		// A short idle lets the player screen move to its starting tab before the current item is
		// read.
		idleFor(10);
		int aba = ((ViewPager) jogadores.findViewById(R.id.activity_jogadores_pager)).getCurrentItem();
		ListView lista = (ListView) pagina(jogadores, R.id.activity_jogadores_pager, aba).getView().findViewById(R.id.fragment_jogadores_listview);
		int linha = -1;
		// Rows from 0 are built fresh and tapped one by one. A grey row, already chosen, leaves
		// the screen open; the first other row sets the result and finishes it. The assert checks
		// each row: finishing happens exactly when its text is not grey.
		while (!jogadores.isFinishing()) {
			View view = lista.getAdapter().getView(++linha, null, lista);
			view.performClick();
			int cor = ((TextView) view.findViewById(R.id.adapter_campeonato_name)).getCurrentTextColor();
			assertEquals(jogadores.isFinishing(), cor != Color.LTGRAY);
		}
		// Passing the original request intent lets the lineup screen match the result to its
		// request.
		shadowOf(tela).receiveResult(pedido, shadowOf(jogadores).getResultCode(), shadowOf(jogadores).getResultIntent());
		// For example "1:2" means tab 1, row 2.
		return aba + ":" + linha;
	}

	static void escolherCraque(SejaTreinadorFormacoesActivity tela, View meuTime, int linha) {
		meuTime.findViewById(R.id.activity_seja_treinador_escalacoes_craque_do_jogo).performClick();
		Intent pedido = shadowOf(tela).getNextStartedActivity();
		CraqueActivity craque = abrir(CraqueActivity.class, pedido);
		ListView lista = (ListView) craque.findViewById(R.id.activity_craque_listview);
		// One row per player on the pitch; the row index chooses the craque.
		assertEquals(11, lista.getCount());
		lista.getAdapter().getView(linha, null, lista).performClick();
		shadowOf(tela).receiveResult(pedido, shadowOf(craque).getResultCode(), shadowOf(craque).getResultIntent());
	}

	/**
	 * Taps confirm and then the dialog's positive button; the dialog is returned so a caller can
	 * press again after a failed send.
	 */
	static Dialog confirmar(View meuTime) {
		meuTime.findViewById(R.id.activity_seja_treinador_escalacoes_confirmar_escalacao).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_confirmar_escalacao_positive_button).performClick();
		return dialog;
	}

	/** The phone's lineup for match 100 as the stand-in holds it, read at the app's own URL: "G1 LD4 ... craque 20". */
	static String guardado(String fone) throws Exception {
		JsonObject guardado;
		// Reads the lineup for match 100 and this phone. Each entry gives its position code
		// followed by its player id, as in "G1". The craque's id follows at the end.
		try (InputStream in = new URL(ConfigHelper.timeDaGaleraUrl(100, true, fone, null)).openStream()) {
			guardado = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		String ids = "";
		for (JsonElement e : guardado.getAsJsonArray("jogadoresAssinante")) {
			// get("id") is a JsonElement, and concatenation prints a numeric id bare.
			ids += e.getAsJsonObject().get("posicao").getAsString() + e.getAsJsonObject().getAsJsonObject("jogador").get("id") + " ";
		}
		return ids + "craque " + guardado.getAsJsonObject("craqueAssinante").get("id");
	}

	@Test
	public void aNewLineupIsBuiltFromTheFormationPickerAndSent() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.montar_meu_time));
		SejaTreinadorFormacaoActivity formacao = abrir(SejaTreinadorFormacaoActivity.class, nextStartedActivity());
		ListView formacoes = (ListView) formacao.findViewById(R.id.activity_seja_treinador_formacao_listview);
		assertEquals(7, formacoes.getCount());
		// The picker lists seven formations; tapping row 2 starts the lineup screen and finishes
		// the picker.
		formacoes.performItemClick(formacoes.getChildAt(2), 2, 2);
		Intent novo = nextStartedActivity();
		assertTrue(formacao.isFinishing());

		// The dialog found before opening proves the new screen shows its own dialog, which is
		// dismissed before the pitch is used.
		Dialog antes = ShadowDialog.getLatestDialog();
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, novo);
		assertTrue(ShadowDialog.getLatestDialog() != antes);
		ShadowDialog.getLatestDialog().dismiss();
		View meuTime = pagina(tela, R.id.activity_escalacoes_pager, 0).getView();
		assertFalse(tela.findViewById(R.id.loading_ball_image).isShown());
		assertPitchShown(meuTime, true);
		String escolhas = "";
		for (int slot = 0; slot < 11; slot++) {
			escolhas += escolherJogador(tela, meuTime, slot) + " ";
		}
		// Each pick is "tab:row". Within a tab the row rises because earlier picks are grey; for
		// example, slot 2 skips row 0 of tab 1 and takes row 1.
		assertEquals("0:0 1:0 1:1 1:2 1:3 2:0 2:1 2:2 3:0 3:1 3:2 ", escolhas);
		assertEquals(Arrays.asList("Vítor Almeida", "Marcos Ribeiro", "Léo Silveira", "Jeferson Duarte", "Edson Carvalho",
				"Rafael Cardoso", "Leandro Dias", "Josué Martins", "Lucas Prado", "André Freitas", "Maicon Rocha"), escalados(meuTime));
		escolherCraque(tela, meuTime, 9);
		assertEquals(R.drawable.treinador_pecas_jogador_craque, peca(meuTime, 9));

		Match jogo = (Match) novo.getBundleExtra(SejaTreinadorFormacoesActivity.EXTRA_SEJA_TREINADOR_MATCH)
				.getSerializable(SejaTreinadorFormacoesActivity.BUNDLE_SEJA_TREINADOR_MATCH);
		jogo.identifier = 999; // a match the stand-in doesn't know: it answers "false"
		Dialog dialog = confirmar(meuTime);
		// The refused send shows a toast and leaves both the dialog and the screen open; with the
		// id back at 100, pressing again sends and finishes.
		assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null));
		assertTrue(dialog.isShowing() && !tela.isFinishing());
		jogo.identifier = 100;
		dialog.findViewById(R.id.dialog_confirmar_escalacao_positive_button).performClick();
		assertTrue(waitUntil(tela::isFinishing));
		assertEquals("G1 LD4 Z15 Z26 LE7 M112 M213 M314 A120 A221 A322 craque 21", guardado(PHONE));
	}

	@Test
	public void lastTeamPlacesTheLineupSentByPositionCodeAndSendsItChanged() throws Exception {
		// The phone is registered on the server and saved in preferences so that "last team" loads
		// this phone's lineup for match 100.
		BackendServer.setAssinante(FONE_100, "T", "");
		preferences().setPhone(FONE_100);
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.ultimo_time));
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, nextStartedActivity());
		View meuTime = pagina(tela, R.id.activity_escalacoes_pager, 0).getView();
		// The last team loads asynchronously, so the test waits for all eleven names.
		assertTrue(waitUntil(() -> escalados(meuTime).size() == 11));
		assertEquals(TIME_100, escalados(meuTime));
		assertEquals(R.drawable.treinador_pecas_jogador_craque, peca(meuTime, 9));
		assertEquals(R.drawable.treinador_pecas_goleiro, peca(meuTime, 0));

		// Slot 10 is re-picked, landing on tab 3, row 2, and the new name replaces the old.
		assertEquals("3:2", escolherJogador(tela, meuTime, 10));
		assertEquals("Maicon Rocha", escalados(meuTime).get(10));
		escolherCraque(tela, meuTime, 0);
		// Making the goalkeeper craque switches slot 0 to the goalkeeper-craque drawable and
		// returns slot 9 to the plain one.
		assertEquals(R.drawable.treinador_pecas_goleiro_craque, peca(meuTime, 0));
		assertEquals(R.drawable.treinador_pecas_jogador, peca(meuTime, 9));
		assertSharesScreenshot(tela);
		confirmar(meuTime);
		assertTrue(waitUntil(tela::isFinishing));
		// The stored lineup shows the changed slot and craque 1.
		assertEquals("G1 LD4 Z15 Z26 LE9 M112 M213 M316 M417 A120 A222 craque 1", guardado(FONE_100));
	}

	/** Confirm is offered only while a craque is on the pitch. */
	@Test
	public void confirmWaitsForACraqueOnThePitch() throws Exception {
		// A phone used by no other test, so its stored lineup starts empty.
		String fone = "31999990009";
		BackendServer.setAssinante(fone, "T", "");
		preferences().setPhone(fone);
		// This phone's lineup for 100 names as craque Renan Costa (2), who is not among its eleven.
		new URL(ConfigHelper.enviarMinhaEscalacaoUrl(2, 100, "4-4-2", FormacaoEnum.values()[0].getPosicaoJogadores(), new ArrayList<Player>(),
				true, fone, null).replace("jogadores=", "jogadores=1-4-5-6-9-12-13-16-17-20-21")).openStream().close();
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.ultimo_time));
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, nextStartedActivity());
		View meuTime = pagina(tela, R.id.activity_escalacoes_pager, 0).getView();
		View confirmar = meuTime.findViewById(R.id.activity_seja_treinador_escalacoes_confirmar_escalacao);
		assertTrue(waitUntil(() -> escalados(meuTime).size() == 11));
		assertFalse(confirmar.isShown());
		// Picking a craque shows confirm; replacing slot 9's player takes the craque off the pitch
		// and hides it again.
		escolherCraque(tela, meuTime, 9);
		assertTrue(confirmar.isShown());
		escolherJogador(tela, meuTime, 9);
		assertFalse(confirmar.isShown());
	}

	@Test
	public void theLastTeamIsBuiltAgainWhenTheScreenIsRecreated() throws Exception {
		BackendServer.setAssinante(FONE_100, "T", "");
		preferences().setPhone(FONE_100);
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.ultimo_time));
		ActivityController<SejaTreinadorFormacoesActivity> tela = Robolectric.buildActivity(SejaTreinadorFormacoesActivity.class, nextStartedActivity()).setup();
		// recreate destroys and rebuilds the activity; the page is read from the new instance,
		// which must load the last team again.
		tela.recreate();
		View meuTime = pagina(tela.get(), R.id.activity_escalacoes_pager, 0).getView();
		assertTrue(waitUntil(() -> escalados(meuTime).size() == 11));
		assertEquals(TIME_100, escalados(meuTime));
	}

	/** The pitch shows and the failure view doesn't, or the other way round. */
	static void assertPitchShown(View meuTime, boolean shown) {
		assertEquals(shown, meuTime.findViewById(R.id.scroll_seja_treinador_escalacoes_meu_time).isShown());
		assertEquals(!shown, meuTime.findViewById(R.id.internet_failure_button).isShown());
	}

	@Test
	public void lastTeamThatFailsToLoadShowsTheFailureViewInsteadOfThePitch() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		View hub = abrirTreinador(main);
		// The server goes down only after the hub is open, so the hub loads and the last-team load
		// is the one that fails.
		BackendServer.setIndisponivel(true);
		clicar(hub, main.getString(R.string.ultimo_time));
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, nextStartedActivity());
		View meuTime = pagina(tela, R.id.activity_escalacoes_pager, 0).getView();
		assertTrue(waitUntil(() -> meuTime.findViewById(R.id.internet_failure_button).isShown()));
		assertPitchShown(meuTime, false);
	}

	@Test
	public void aPlayerListThatFailsToLoadOffersARetry() throws Exception {
		BackendServer.setAssinante(PHONE, "T", "");
		MainActivity main = startMain();
		clicar(abrirTreinador(main), main.getString(R.string.montar_meu_time));
		ListView formacoes = (ListView) abrir(SejaTreinadorFormacaoActivity.class, nextStartedActivity())
				.findViewById(R.id.activity_seja_treinador_formacao_listview);
		formacoes.performItemClick(formacoes.getChildAt(2), 2, 2);
		Intent novo = nextStartedActivity();
		resetApp(); // the app starts anew (its process had died) without the home's player list
		BackendServer.setIndisponivel(true);
		// With the server down the player list cannot be fetched; once it is back, tapping retry
		// must bring up the pitch.
		SejaTreinadorFormacoesActivity tela = abrir(SejaTreinadorFormacoesActivity.class, novo);
		View meuTime = pagina(tela, R.id.activity_escalacoes_pager, 0).getView();
		assertTrue(waitUntil(() -> meuTime.findViewById(R.id.internet_failure_button).isShown()));
		assertPitchShown(meuTime, false);
		BackendServer.setIndisponivel(false);
		meuTime.findViewById(R.id.internet_failure_button).performClick();
		assertTrue(waitUntil(() -> meuTime.findViewById(R.id.scroll_seja_treinador_escalacoes_meu_time).isShown()));
		assertPitchShown(meuTime, true);
	}

	@Test
	public void eachFormationsRowsGiveTheSlotCodesItSends() {
		String nomes = "";
		// Covers the first seven formations.
		for (FormacaoEnum formacao : Arrays.asList(FormacaoEnum.values()).subList(0, 7)) {
			String linhas = "", codigos = "G";
			for (FormacaoEnum.LinhaPosicao linha : new FormacaoEnum.LinhaPosicao[] { formacao.getDefesa(), formacao.getMeio(), formacao.getAtaque() }) {
				for (SejaTreinadorMeuTimeFragment.Posicao posicao : SejaTreinadorMeuTimeFragment.Posicao.values()) {
					// For each of defence, midfield and attack, the Posicao matching the row's
					// type and count supplies its codes, appended after "G". The row sizes joined
					// with "-" must rebuild the name, such as "4-4-2", and that name must map back
					// to the same formation.
					if (posicao.type.equals(linha.posicao) && posicao.qtd == linha.qtd) {
						codigos += "-" + String.join("-", posicao.posicoes);
					}
				}
				linhas += (linhas.isEmpty() ? "" : "-") + linha.qtd;
			}
			assertEquals(formacao.getFormacao(), linhas);
			assertEquals(formacao.getPosicaoJogadores(), codigos);
			assertEquals(formacao, FormacaoEnum.FORMACAO.getFormacao(formacao.getFormacao()));
			nomes += formacao.getFormacao() + " ";
		}
		assertEquals("4-4-2 3-5-2 4-3-3 3-4-3 4-5-1 5-3-2 5-4-1 ", nomes);
	}
}
