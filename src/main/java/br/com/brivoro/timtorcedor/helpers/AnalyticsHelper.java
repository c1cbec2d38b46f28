/*
 * Collects the screen names the app reports to Google Analytics and sends one screen view at a
 * time through the shared EasyTracker. Fragments pass one of these constants, along with a
 * Context, to sendTracker. Names that contain %s are templates, and callers must fill them with
 * String.format before passing them in, because sendTracker sends the string exactly as given.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsHelper {

	public static final String LISTA_NOTICIAS = "noticias/lista";
	public static final String NOTICIA_ABERTA = "noticias/detalhe";

	public static final String LOGIN_TIM_TORCEDOR = "login";
	public static final String NAO_SOU_TIM = "nao-sou-tim-torcedor";
	public static final String VIREI_TIM_TORCEDOR = "virei-tim-torcedor";

	public static final String CENARIO_NOTICIA = "home/cenario-new";
	public static final String CENARIO_POS_JOGO = "home/cenario-pos-jogo";
	public static final String CENARIO_PRE_JOGO = "home/cenario-pre-jogo";
	public static final String CENARIO_AO_VIVO = "home/cenario-jogo";

	public static final String AOVIVO_CLASSIFICACAO = "lance-a-lance/classificacao";
	public static final String COMENTARIOS = "lance-a-lance/comentarios";
	public static final String ESCALACAO = "lance-a-lance/escalacao";
	public static final String ESTATISTICA = "lance-a-lance/estatisticas";
	public static final String TWITTER_COMENTARIOS_JOGO = "lance-a-lance/twitter-comentarios-jogo";

	public static final String LISTA_CAMPEONATOS = "campeonatos/lista";
	/**
	 * A template, for example String.format(CLASSIFICACAO, "brasileirao") gives
	 * "campeonatos/brasileirao/classificacao"; passed unformatted, the literal %s is sent.
	 */
	public static final String CLASSIFICACAO = "campeonatos/%s/classificacao";
	public static final String JOGO_CAMPEONATO = "campeonatos/jogos-%s";
	public static final String JOGOS_CLUBE = "jogos-do-clube";

	public static final String TUTORIAL = "tutorial";
	public static final String AJUSTES = "ajustes";
	public static final String AJUSTES_NOTIFICACAO = "ajustes/notificacoes";

	public static final String INGRESSO_HOME = "ingressos/home";
	public static final String INGRESSO_CADASTRO = "ingressos/cadastro";
	public static final String INGRESSO_LOGIN = "ingressos/login";
	public static final String INGRESSO_COMPRA = "ingressos/compra";
	public static final String INGRESSO_ESQUECI_SENHA = "ingressos/esqueci-senha";
	public static final String INGRESSO_INGRESSO = "ingressos/visualizar-ingressos";
	public static final String INGRESSO_MEUS_INGRESSOS = "ingressos/meus-ingressos";
	public static final String INGRESSO_SALVAR = "ingressos/salvar-ingresso";

	public static final String LISTA_VIDEOS = "videos/lista";
	/**
	 * The same applies here: String.format(VIDEO, "42") yields "videos/42".
	 */
	public static final String VIDEO = "videos/%s";

	public static final String NA_TRAVE_CLIENTE_TIM = "na-trave-cliente-tim";

	public static final String SEJA_TREINADOR_HOME = "seja-treinador-em-breve";

	/**
	 * EasyTracker.getInstance returns one shared tracker for the app, so every caller sets and
	 * clears the same screen-name field.
	 */
	public static void sendTracker(Context context, final String screen) {
		// Sends a screen view for the given screen name, then clears it
		Tracker easyTracker = EasyTracker.getInstance(context);

		// The screen name has to be on the tracker before send, because the app-view hit built by
		// MapBuilder takes the name from the tracker.
		easyTracker.set(Fields.SCREEN_NAME, screen);
		easyTracker.send(MapBuilder.createAppView().build());
		// Clearing the field keeps later hits sent through this shared tracker from carrying a
		// stale screen name.
		easyTracker.set(Fields.SCREEN_NAME, null);
	}

}
