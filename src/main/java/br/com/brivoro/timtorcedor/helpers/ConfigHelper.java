/*
 * Builds the backend URLs by passing a path and query string, with the isTimTorcedor flag, to
 * TimServicosWS.getURLBase. The ticket vendor's URLs are built on their own fixed base instead.
 * Text values pass through encode(), while integer ids are concatenated as they are. Most methods
 * only join strings; savePincodeUrl also reads the stored push token from the preferences.
 */
package br.com.brivoro.timtorcedor.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import br.com.brivoro.timtorcedor.TimTorcedorApplication;
import br.com.brivoro.timtorcedor.models.Player;
import br.com.brivoro.timtorcedor.models.ws.TimServicosWS;

/**
 * Builds the backend's URLs. Each query value is URL-encoded and a null value goes as empty.
 */
public class ConfigHelper {

	public static final String CENARIO_PRE = "pre-jogo";
	public static final String CENARIO_POS = "pos-jogo";
	public static final String CENARIO_AO_VIVO = "jogo";
	public static final String CENARIO_NEWS = "new";

	public static final String BASE_URL_INGRESSO = "http://ingressos.fanapp.example";

	/**
	 * UTF-8 form encoding: "a b&c" becomes "a+b%26c". A number goes through String.valueOf first.
	 */
	private static String encode(Object value) {
		try {
			return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static String homeUrl(String phone, String token, String pincode, boolean isTimTorcedor) {
		// Phone, token and pincode are each encoded, so characters such as '+' or '&' in them
		// cannot break the query.
		return TimServicosWS.getURLBase("home?msisdn=" + encode(phone) + "&token=" + encode(token)
				+ "&pincode=" + encode(pincode), isTimTorcedor);
	}

	public static String nextMatchUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("proximojogo", isTimTorcedor);
	}

	public static String historicoUrl(boolean isTimTorcedor, String phone, String token) {
		return TimServicosWS.getURLBase("historico?msisdn=" + encode(phone) + "&token=" + encode(token), isTimTorcedor);
	}

	public static String timeDaGaleraUrl(int idMatch, boolean isTimTorcedor, String phone, String token) {
		return TimServicosWS.getURLBase("timedagalera?jogo=" + idMatch + "&msisdn=" + encode(phone)
				+ "&token=" + encode(token), isTimTorcedor);
	}

	/** The players go as their ids in slot order, dash-separated like the position codes. */
	public static String enviarMinhaEscalacaoUrl(int craqueId, int matchId, String formacao, String posicaoJogadores,
			List<Player> players, boolean isTimTorcedor, String phone, String token) {
		// Ids are joined in list order: players with ids 7, 10 and 9 give "7-10-9", and an empty
		// list gives "".
		StringBuilder ids = new StringBuilder();
		for (Player player : players) {
			ids.append(ids.length() > 0 ? "-" : "").append(player.identifier);
		}
		// The joined ids and the positions string are encoded as query values; URLEncoder leaves
		// '-' unchanged.
		return TimServicosWS.getURLBase("escalacao/enviar?jogo=" + matchId + "&craque=" + craqueId
				+ "&formacao=" + encode(formacao) + "&posicoes=" + encode(posicaoJogadores)
				+ "&jogadores=" + encode(ids) + "&msisdn=" + encode(phone) + "&token=" + encode(token), isTimTorcedor);
	}

	public static String playersUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("jogadores", isTimTorcedor);
	}

	/** The crest's path as the server gives it, on the flag's host. */
	public static String escudoUrl(String path, boolean isTimTorcedor) {
		// One leading slash is dropped before the path goes to getURLBase, so "/escudos/a.png"
		// becomes "escudos/a.png". path must not be null.
		return TimServicosWS.getURLBase(path.startsWith("/") ? path.substring(1) : path, isTimTorcedor);
	}

	public static String jogoUrl(int idJogo, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("jogo?id=" + idJogo, isTimTorcedor);
	}

	public static String escalacaoUrl(int idMatch, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("escalacao?jogo=" + idMatch, isTimTorcedor);
	}

	public static String estatiscasUrl(int idMatch, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("estatisticas?jogo=" + idMatch, isTimTorcedor);
	}

	public static String tempoRealUrl(int idJogo, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("temporeal?jogo=" + idJogo, isTimTorcedor);
	}

	public static String campeonatosUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("campeonatos", isTimTorcedor);
	}

	public static String campeonatoUrl(String shortName, boolean isTimTorcedor) {
		// shortName is encoded; a null name gives "nome=" with an empty value.
		return TimServicosWS.getURLBase("campeonato?nome=" + encode(shortName), isTimTorcedor);
	}

	public static String temporadaUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("temporada", isTimTorcedor);
	}

	public static String newsUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("noticias", isTimTorcedor);
	}

	public static String videosUrl(boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("videos", isTimTorcedor);
	}

	public static String loginUrl(String phone, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("login?msisdn=" + encode(phone), isTimTorcedor);
	}

	/** Registers the phone and pincode with this device's push token. */
	public static String savePincodeUrl(String phone, String pincode, boolean isTimTorcedor) {
		// The token is read from the preferences each time this method is called; a null token
		// goes as an empty value.
		String token = SharedPreferencesHelper.getInstance(TimTorcedorApplication.globalApplicationContext()).getToken();
		return TimServicosWS.getURLBase("pincode?msisdn=" + encode(phone) + "&pincode=" + encode(pincode)
				+ "&token=" + encode(token), isTimTorcedor);
	}

	public static String statusNotificationUrl(String token, boolean isTimTorcedor) {
		return TimServicosWS.getURLBase("notificacoes?token=" + encode(token), isTimTorcedor);
	}

	public static String activeNotificationUrl(String token, String categories, boolean isTimTorcedor) {
		// The categories go encoded as one value, so "1,3" becomes "1%2C3".
		return TimServicosWS.getURLBase("notificacoes/ativar?token=" + encode(token) + "&categorias="
				+ encode(categories), isTimTorcedor);
	}

	/** The ticket vendor's JSON-RPC 2.0 endpoint. */
	public static String loginIngressoUrl() {
		// Not built through getURLBase, so the isTimTorcedor flag plays no part in any vendor URL.
		return BASE_URL_INGRESSO + "/jsonrpc";
	}

	/** The purchase page; a format string taking login, club id and user id. */
	public static String compraIngressoUrl() {
		// The caller fills the %s slots with String.format. Nothing is encoded here, so the caller
		// must encode the values it inserts.
		return BASE_URL_INGRESSO + "/compra?login=%s&clube=%s&torcedor=%s";
	}

	public static String cadastroIngressoUrl() {
		return BASE_URL_INGRESSO + "/cadastro";
	}

	public static String esqueciSenhaIngressoUrl() {
		return BASE_URL_INGRESSO + "/esqueci-senha";
	}
}
