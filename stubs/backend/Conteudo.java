/*
 * The backend stand-in's content (data.json) and what the app has sent to it, with the reply of each
 * backend path taken from them. Matches, teams and players are kept once in the data and expanded here
 * into the JSON shapes the app's models read.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Conteudo {

	private static final String[] MESES = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
			"Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" };
	private static final String[] MESES_ABREVIADOS = { "JAN", "FEV", "MAR", "ABR", "MAI", "JUN", "JUL", "AGO",
			"SET", "OUT", "NOV", "DEZ" };
	private static final String[] ESTATISTICAS = { "possession", "shots_target", "shots_wide", "shots_blocked",
			"corners", "offsides", "fouls", "yellow cards", "red cards", "attacks", "dangerous_attacks", "free_kicks",
			"goal_kicks", "goals" };
	private static final String[] PLACARES = { "placarFinal", "placar1Tempo", "placarTempoExtra", "placarPenalti" };

	private final JsonObject dados;
	private final JsonObject home;
	private final JsonObject times;
	private final String clube;
	private final Map<Integer, JsonObject> jogadores = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> jogos = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> campeonatoDoJogo = new HashMap<Integer, JsonObject>();
	private final Map<String, JsonObject> campeonatos = new LinkedHashMap<String, JsonObject>();
	private final Random random = new Random();
	private final Comparator<Integer> porData = (a, b) -> quando(a).compareTo(quando(b));

	// What the app has sent (and what a test has set), cleared by reset().
	private String cenario;
	private volatile boolean indisponivel;
	private boolean retido;
	private final Map<String, String> pincodes = new HashMap<String, String>();
	private final Map<String, String[]> assinantes = new HashMap<String, String[]>();
	private final Map<String, String[]> registros = new LinkedHashMap<String, String[]>();
	private final Map<String, String> telefoneDoToken = new HashMap<String, String>();
	private final Map<String, String> categorias = new HashMap<String, String>();
	private final List<JsonObject> escalacoes = new ArrayList<JsonObject>();
	private final Map<String, JsonElement> naHome = new HashMap<String, JsonElement>();

	Conteudo(String json) {
		dados = JsonParser.parseString(json).getAsJsonObject();
		home = dados.getAsJsonObject("home");
		times = dados.getAsJsonObject("times");
		clube = dados.get("clube").getAsString();
		for (JsonElement jogador : dados.getAsJsonArray("jogadores")) {
			jogadores.put(jogador.getAsJsonObject().get("id").getAsInt(), jogador.getAsJsonObject());
		}
		for (JsonElement elemento : dados.getAsJsonArray("campeonatos")) {
			JsonObject campeonato = elemento.getAsJsonObject();
			campeonatos.put(campeonato.get("nomeAbreviado").getAsString(), campeonato);
			for (JsonElement fase : campeonato.getAsJsonArray("fases")) {
				for (JsonElement jogo : fase.getAsJsonObject().getAsJsonArray("jogos")) {
					int id = jogo.getAsJsonObject().get("id").getAsInt();
					jogos.put(id, jogo.getAsJsonObject());
					campeonatoDoJogo.put(id, campeonato);
				}
			}
		}
		reset();
	}

	synchronized void reset() {
		cenario = home.get("cenario").getAsString();
		indisponivel = false;
		setRetido(false);
		pincodes.clear();
		assinantes.clear();
		registros.clear();
		telefoneDoToken.clear();
		categorias.clear();
		escalacoes.clear();
		naHome.clear();
		for (JsonElement enviada : dados.getAsJsonArray("escalacoesEnviadas")) {
			escalacoes.add(enviada.getAsJsonObject().deepCopy());
		}
	}

	synchronized void setAssinante(String telefone, String tipo, String operadora) {
		assinantes.put(telefone, new String[] { tipo, operadora });
	}

	/** From now on the home reply holds this JSON under the key, or not the key at all when json is null. */
	synchronized void setNaHome(String chave, String json) {
		naHome.put(chave, json == null ? null : JsonParser.parseString(json));
	}

	synchronized void setCenario(String cenario) {
		this.cenario = cenario;
	}

	void setIndisponivel(boolean indisponivel) {
		this.indisponivel = indisponivel;
	}

	boolean indisponivel() {
		return indisponivel;
	}

	synchronized void setRetido(boolean retido) {
		this.retido = retido;
		notifyAll();
	}

	/** Holds a reply while replies are held. */
	synchronized void esperar() throws InterruptedException {
		while (retido) {
			wait();
		}
	}

	// ---- home, next match, squad ----

	synchronized JsonObject home(String telefone, String token) {
		JsonObject listas = listasDoCenario();
		JsonObject resposta = new JsonObject();
		resposta.addProperty("cenario", cenario);
		resposta.add("assinante", usuario(telefone, token));
		JsonArray mensagens = new JsonArray();
		for (JsonElement elemento : home.getAsJsonArray("mensagens")) {
			JsonObject mensagem = elemento.getAsJsonObject().deepCopy();
			JsonObject contato = mensagem.getAsJsonObject("contato");
			contato.add("time", time(contato.get("time").getAsString()));
			mensagens.add(mensagem);
		}
		resposta.add("mensagens", mensagens);
		resposta.add("noticias", dados.get("noticias"));
		resposta.add("jogos", partidas(listas.getAsJsonArray("jogos")));
		resposta.add("proximosJogo", partidas(listas.getAsJsonArray("proximosJogo")));
		resposta.add("classificacao", grupos(campeonatoDoJogo.get(listas.getAsJsonArray("jogos").get(0).getAsInt())));
		resposta.add("videos", dados.get("videos"));
		resposta.add("jogadores", jogadores());
		for (Map.Entry<String, JsonElement> troca : naHome.entrySet()) {
			resposta.remove(troca.getKey());
			if (troca.getValue() != null) {
				resposta.add(troca.getKey(), troca.getValue());
			}
		}
		return resposta;
	}

	/** During a live match ("jogo") the coach game's match is the live one, otherwise the first of the next ones. */
	synchronized JsonObject proximoJogo() {
		JsonObject listas = listasDoCenario();
		JsonArray ids = listas.getAsJsonArray(cenario.equalsIgnoreCase("jogo") ? "jogos" : "proximosJogo");
		JsonObject resposta = new JsonObject();
		resposta.add("proximojogo", partida(ids.get(0).getAsInt()));
		resposta.addProperty("cenario", cenario);
		return resposta;
	}

	/** A scenario the data has no lists for (set by a test) takes the lists of the data's own scenario. */
	private JsonObject listasDoCenario() {
		JsonObject cenarios = home.getAsJsonObject("cenarios");
		return cenarios.has(cenario) ? cenarios.getAsJsonObject(cenario)
				: cenarios.getAsJsonObject(home.get("cenario").getAsString());
	}

	JsonArray jogadores() {
		JsonArray lista = new JsonArray();
		for (JsonObject jogador : jogadores.values()) {
			lista.add(jogador);
		}
		return lista;
	}

	JsonElement noticias() {
		return dados.get("noticias");
	}

	JsonElement videos() {
		return dados.get("videos");
	}

	// ---- match centre ----

	JsonObject jogo(int id) {
		JsonObject jogo = jogos.get(id);
		if (jogo == null) {
			return null;
		}
		JsonObject resposta = new JsonObject();
		resposta.add("jogo", partida(id));
		resposta.add("jogoConfronto", jogo.has("confronto") ? partida(jogo.get("confronto").getAsInt()) : JsonNull.INSTANCE);
		resposta.add("classificacoes", grupos(campeonatoDoJogo.get(id)));
		return resposta;
	}

	JsonArray lances(int id) {
		JsonObject jogo = jogos.get(id);
		if (jogo == null) {
			return null;
		}
		return jogo.has("lances") ? jogo.getAsJsonArray("lances") : new JsonArray();
	}

	/** Both teams, home team first; a match without lineups yet has two empty ones. */
	JsonArray escalacao(int id) {
		JsonObject jogo = jogos.get(id);
		if (jogo == null) {
			return null;
		}
		JsonArray resposta = new JsonArray();
		for (String lado : new String[] { "timeA", "timeB" }) {
			JsonArray formacoes = new JsonArray();
			if (jogo.has("escalacao")) {
				for (JsonElement formacao : jogo.getAsJsonObject("escalacao").getAsJsonArray(lado)) {
					formacoes.add(formacao(formacao));
				}
			}
			JsonObject escalacao = new JsonObject();
			escalacao.add("time", time(jogo.get(lado).getAsString()));
			escalacao.add("formacoes", formacoes);
			resposta.add(escalacao);
		}
		return resposta;
	}

	/** Both teams' figures, home team first; a match without them has empty values. */
	JsonArray estatisticas(int id) {
		JsonObject jogo = jogos.get(id);
		if (jogo == null) {
			return null;
		}
		JsonObject vazias = new JsonObject();
		for (String chave : ESTATISTICAS) {
			vazias.addProperty(chave, "");
		}
		JsonArray resposta = new JsonArray();
		String[] lados = { "timeA", "timeB" };
		for (int i = 0; i < lados.length; i++) {
			JsonObject estatisticas = new JsonObject();
			estatisticas.add("time", time(jogo.get(lados[i]).getAsString()));
			estatisticas.add("estatisticas", jogo.has("estatisticas") ? jogo.getAsJsonArray("estatisticas").get(i) : vazias);
			resposta.add(estatisticas);
		}
		return resposta;
	}

	// ---- championships and season ----

	JsonArray campeonatos() {
		JsonArray lista = new JsonArray();
		for (JsonObject campeonato : campeonatos.values()) {
			lista.add(resumo(campeonato));
		}
		return lista;
	}

	JsonArray campeonato(String nomeAbreviado) {
		JsonObject campeonato = campeonatos.get(nomeAbreviado);
		if (campeonato == null) {
			return null;
		}
		JsonArray fases = new JsonArray();
		for (JsonElement elemento : campeonato.getAsJsonArray("fases")) {
			JsonObject fase = elemento.getAsJsonObject();
			JsonObject copia = new JsonObject();
			copia.add("nome", fase.get("nome"));
			copia.add("nomeAbreviado", fase.get("nomeAbreviado"));
			copia.add("atual", fase.get("atual"));
			JsonArray partidas = new JsonArray();
			for (JsonElement jogo : fase.getAsJsonArray("jogos")) {
				partidas.add(partida(jogo.getAsJsonObject().get("id").getAsInt()));
			}
			copia.add("jogos", partidas);
			fases.add(copia);
		}
		JsonObject resposta = resumo(campeonato);
		resposta.add("jogos", fases);
		resposta.add("classificacoes", grupos(campeonato));
		JsonArray lista = new JsonArray();
		lista.add(resposta);
		return lista;
	}

	/** Twelve months of the club's matches; the current one is the month of the data's current match. */
	JsonArray temporada() {
		List<Integer> doClube = new ArrayList<Integer>();
		for (Map.Entry<Integer, JsonObject> jogo : jogos.entrySet()) {
			if (clube.equals(jogo.getValue().get("timeA").getAsString()) || clube.equals(jogo.getValue().get("timeB").getAsString())) {
				doClube.add(jogo.getKey());
			}
		}
		doClube.sort(porData);
		int mesAtual = mes(home.get("jogoAtual").getAsInt());
		JsonArray fases = new JsonArray();
		for (int mes = 1; mes <= 12; mes++) {
			JsonArray partidas = new JsonArray();
			for (int id : doClube) {
				if (mes(id) == mes) {
					partidas.add(partida(id));
				}
			}
			JsonObject fase = new JsonObject();
			fase.addProperty("nome", MESES[mes - 1]);
			fase.addProperty("nomeAbreviado", MESES_ABREVIADOS[mes - 1]);
			fase.addProperty("atual", mes == mesAtual);
			fase.add("jogos", partidas);
			fases.add(fase);
		}
		return fases;
	}

	// ---- login, pincode, notifications ----

	/** Issues a new random pincode for the phone on every login; it reaches the user by SMS (pincode()), not in the reply. */
	synchronized JsonObject login(String telefone) {
		String pincode = String.format("%04d", random.nextInt(10000));
		pincodes.put(telefone, pincode);
		JsonObject resposta = new JsonObject();
		resposta.addProperty("msisdn", telefone);
		resposta.addProperty("tipo", tipo(telefone)[0]);
		resposta.addProperty("operadora", tipo(telefone)[1]);
		return resposta;
	}

	/** The SMS with the pincode last issued to the phone. */
	synchronized String pincode(String telefone) {
		return pincodes.get(telefone);
	}

	/** Registers phone, pincode and token, or null when the pincode is not the one last issued to the phone. */
	synchronized JsonObject registrar(String telefone, String pincode, String token) {
		if (!pincode.equals(pincodes.get(telefone))) {
			return null;
		}
		registros.put(telefone, new String[] { pincode, token });
		telefoneDoToken.put(token, telefone);
		JsonObject resposta = new JsonObject();
		resposta.add("assinante", usuario(telefone, token));
		return resposta;
	}

	synchronized JsonObject notificacoes(String token) {
		JsonObject resposta = new JsonObject();
		resposta.add("assinante", usuario(telefoneDoToken.containsKey(token) ? telefoneDoToken.get(token) : "", token));
		return resposta;
	}

	synchronized JsonObject ativarNotificacoes(String token, String categorias) {
		this.categorias.put(token, categorias);
		return notificacoes(token);
	}

	private JsonObject usuario(String telefone, String token) {
		JsonObject usuario = new JsonObject();
		usuario.addProperty("id", new ArrayList<String>(registros.keySet()).indexOf(telefone) + 1);
		usuario.add("time", time(clube));
		usuario.addProperty("tipo", tipo(telefone)[0]);
		usuario.addProperty("msisdn", telefone);
		usuario.addProperty("operadora", tipo(telefone)[1]);
		usuario.addProperty("categoriaPush", categorias.containsKey(token) ? categorias.get(token) : "");
		return usuario;
	}

	/** Billing: tipo and operadora are empty for every phone but those a test has set. */
	private String[] tipo(String telefone) {
		return assinantes.containsKey(telefone) ? assinantes.get(telefone) : new String[] { "", "" };
	}

	// ---- the coach game ----

	/**
	 * Stores this phone's lineup for the match (a new one replaces the old); false when the match is unknown
	 * or it is not eleven different squad players in eleven positions with a squad player as craque.
	 */
	synchronized boolean enviarEscalacao(String telefone, String jogo, String craque, String formacao,
			String posicoes, String ids) {
		JsonObject escalacao = new JsonObject();
		try {
			String[] jogadoresEnviados = ids.split("-");
			List<String> normalizados = new ArrayList<String>();
			for (String id : jogadoresEnviados) {
				JsonObject jogador = jogadores.get(Integer.parseInt(id));
				if (jogador == null || !jogador.get("tipo").getAsString().equals("jogador")) {
					return false;
				}
				normalizados.add(String.valueOf(Integer.parseInt(id)));
			}
			if (!jogos.containsKey(Integer.parseInt(jogo)) || !jogadores.containsKey(Integer.parseInt(craque))
					|| new HashSet<String>(normalizados).size() != 11 || posicoes.split("-").length != 11) {
				return false;
			}
			escalacao.addProperty("msisdn", telefone);
			escalacao.addProperty("jogo", Integer.parseInt(jogo));
			escalacao.addProperty("formacao", formacao);
			escalacao.addProperty("posicoes", posicoes);
			escalacao.addProperty("jogadores", String.join("-", normalizados));
			escalacao.addProperty("craque", Integer.parseInt(craque));
		} catch (NumberFormatException e) {
			return false;
		}
		escalacoes.remove(escalacaoDe(telefone, escalacao.get("jogo").getAsInt()));
		escalacoes.add(escalacao);
		return true;
	}

	/**
	 * This phone's lineup for the match, the crowd's team computed from every lineup sent for it, and the
	 * club's official starting eleven from the match's data.
	 */
	synchronized JsonObject timeDaGalera(int id, String telefone) {
		JsonObject jogo = jogos.get(id);
		if (jogo == null) {
			return null;
		}
		JsonObject minha = escalacaoDe(telefone, id);
		JsonObject galera = galera(id);
		JsonObject resposta = new JsonObject();
		resposta.add("timeAssinante", minha == null ? JsonNull.INSTANCE : timeSejaTreinador(jogo, minha));
		resposta.add("craqueAssinante", minha == null ? JsonNull.INSTANCE : jogadores.get(minha.get("craque").getAsInt()));
		resposta.add("jogadoresAssinante", minha == null ? new JsonArray() : escalados(minha));
		resposta.addProperty("mensagemAssinante", minha == null ? "" : mensagem(jogo, minha));
		resposta.add("timeVotacao", galera == null ? JsonNull.INSTANCE : timeSejaTreinador(jogo, galera));
		JsonObject craque = new JsonObject();
		if (galera != null) {
			craque.add("jogador", jogadores.get(galera.get("craque").getAsInt()));
		}
		resposta.add("craque", galera == null ? JsonNull.INSTANCE : craque);
		resposta.add("jogadoresVotacao", galera == null ? new JsonArray() : escalados(galera));
		resposta.add("formacaoEscalacao", jogo.has("escalacao") ? jogo.getAsJsonObject("escalacao").get("formacao") : JsonNull.INSTANCE);
		JsonArray titulares = new JsonArray();
		for (JsonObject formacao : formacoesDoClube(jogo)) {
			if (formacao.has("posicao")) {
				titulares.add(formacao(formacao));
			}
		}
		JsonObject oficial = new JsonObject();
		oficial.add("time", time(clube));
		oficial.add("formacoes", titulares);
		JsonArray escalacao = new JsonArray();
		escalacao.add(oficial);
		resposta.add("escalacao", escalacao);
		return resposta;
	}

	/** This phone's lineups, latest match first, with their points and the crowd's team's points. */
	synchronized JsonArray historico(String telefone) {
		List<JsonObject> minhas = new ArrayList<JsonObject>();
		for (JsonObject escalacao : escalacoes) {
			if (escalacao.get("msisdn").getAsString().equals(telefone)) {
				minhas.add(escalacao);
			}
		}
		minhas.sort((a, b) -> porData.compare(b.get("jogo").getAsInt(), a.get("jogo").getAsInt()));
		JsonArray lista = new JsonArray();
		for (JsonObject minha : minhas) {
			int id = minha.get("jogo").getAsInt();
			JsonObject galera = galera(id);
			JsonObject timeAssinante = new JsonObject();
			timeAssinante.addProperty("pontos", pontos(jogos.get(id), minha));
			timeAssinante.add("jogo", partida(id));
			JsonObject timeVotacao = new JsonObject();
			timeVotacao.addProperty("pontos", galera == null ? -1 : pontos(jogos.get(id), galera));
			timeVotacao.add("jogo", partida(id));
			JsonObject item = new JsonObject();
			item.add("timeAssinante", timeAssinante);
			item.add("timeVotacao", timeVotacao);
			lista.add(item);
		}
		return lista;
	}

	private JsonObject escalacaoDe(String telefone, int jogo) {
		for (JsonObject escalacao : escalacoes) {
			if (escalacao.get("msisdn").getAsString().equals(telefone) && escalacao.get("jogo").getAsInt() == jogo) {
				return escalacao;
			}
		}
		return null;
	}

	/**
	 * The crowd's team, or null when nobody sent a lineup for the match: the formation most often chosen,
	 * then slot by slot the player most often put in that position over all lineups (one player per slot),
	 * and the craque most often chosen; a tie goes to the one sent first.
	 */
	private JsonObject galera(int jogo) {
		List<JsonObject> enviadas = new ArrayList<JsonObject>();
		Map<String, Integer> formacoes = new LinkedHashMap<String, Integer>();
		Map<String, Integer> craques = new LinkedHashMap<String, Integer>();
		for (JsonObject escalacao : escalacoes) {
			if (escalacao.get("jogo").getAsInt() == jogo) {
				enviadas.add(escalacao);
				formacoes.merge(escalacao.get("formacao").getAsString(), 1, Integer::sum);
				craques.merge(escalacao.get("craque").getAsString(), 1, Integer::sum);
			}
		}
		if (enviadas.isEmpty()) {
			return null;
		}
		String formacao = maisVotado(formacoes, Collections.<String>emptyList());
		String posicoes = null;
		for (JsonObject escalacao : enviadas) {
			if (posicoes == null && escalacao.get("formacao").getAsString().equals(formacao)) {
				posicoes = escalacao.get("posicoes").getAsString();
			}
		}
		List<String> escolhidos = new ArrayList<String>();
		for (String posicao : posicoes.split("-")) {
			Map<String, Integer> votos = new LinkedHashMap<String, Integer>();
			Map<String, Integer> todos = new LinkedHashMap<String, Integer>();
			for (JsonObject escalacao : enviadas) {
				String[] codigos = escalacao.get("posicoes").getAsString().split("-");
				String[] ids = escalacao.get("jogadores").getAsString().split("-");
				for (int i = 0; i < ids.length; i++) {
					if (codigos[i].equals(posicao)) {
						votos.merge(ids[i], 1, Integer::sum);
					}
					todos.merge(ids[i], 1, Integer::sum);
				}
			}
			String escolhido = maisVotado(votos, escolhidos);
			escolhidos.add(escolhido != null ? escolhido : maisVotado(todos, escolhidos));
		}
		JsonObject galera = new JsonObject();
		galera.addProperty("formacao", formacao);
		galera.addProperty("posicoes", posicoes);
		galera.addProperty("jogadores", String.join("-", escolhidos));
		galera.addProperty("craque", Integer.parseInt(maisVotado(craques, Collections.<String>emptyList())));
		return galera;
	}

	private static String maisVotado(Map<String, Integer> votos, Collection<String> excluidos) {
		String escolhido = null;
		for (Map.Entry<String, Integer> voto : votos.entrySet()) {
			if (!excluidos.contains(voto.getKey()) && (escolhido == null || voto.getValue() > votos.get(escolhido))) {
				escolhido = voto.getKey();
			}
		}
		return escolhido;
	}

	private JsonObject timeSejaTreinador(JsonObject jogo, JsonObject escalacao) {
		JsonObject time = new JsonObject();
		time.add("formacao", escalacao.get("formacao"));
		time.addProperty("pontos", pontos(jogo, escalacao));
		return time;
	}

	private JsonArray escalados(JsonObject escalacao) {
		String[] codigos = escalacao.get("posicoes").getAsString().split("-");
		String[] ids = escalacao.get("jogadores").getAsString().split("-");
		JsonArray lista = new JsonArray();
		for (int i = 0; i < ids.length; i++) {
			JsonObject escalado = new JsonObject();
			escalado.add("jogador", jogadores.get(Integer.parseInt(ids[i])));
			escalado.addProperty("posicao", codigos[i]);
			lista.add(escalado);
		}
		return lista;
	}

	/**
	 * Points of a lineup from the club's official lineup in the match's data: each of the eleven scores 2
	 * if he played, 5 per goal, -1 per yellow and -3 per red card; the craque's points count twice. -1 while
	 * the match has no official lineup.
	 */
	private int pontos(JsonObject jogo, JsonObject escalacao) {
		if (!jogo.has("escalacao")) {
			return -1;
		}
		int pontos = pontosDoJogador(jogo, escalacao.get("craque").getAsInt());
		for (String id : escalacao.get("jogadores").getAsString().split("-")) {
			pontos += pontosDoJogador(jogo, Integer.parseInt(id));
		}
		return pontos;
	}

	private int pontosDoJogador(JsonObject jogo, int id) {
		List<JsonObject> todas = new ArrayList<JsonObject>();
		for (JsonObject formacao : formacoesDoClube(jogo)) {
			for (JsonObject f = formacao; f != null; f = f.has("formacaoSubstituto") ? f.getAsJsonObject("formacaoSubstituto") : null) {
				todas.add(f);
			}
		}
		int pontos = 0;
		for (JsonObject formacao : todas) {
			if (formacao.get("jogador").getAsInt() != id) {
				continue;
			}
			for (JsonElement elemento : formacao.getAsJsonArray("informacoes")) {
				String nome = elemento.getAsJsonObject().get("nome").getAsString();
				int quantidade = elemento.getAsJsonObject().get("quantidade").getAsInt();
				if (Arrays.asList("em campo", "entrada", "saida").contains(nome) && quantidade > 0) {
					pontos += 2;
				} else if (nome.equals("gol")) {
					pontos += 5 * quantidade;
				} else if (nome.equals("cartao amarelo")) {
					pontos -= quantidade;
				} else if (nome.equals("cartao vermelho")) {
					pontos -= 3 * quantidade;
				}
			}
		}
		return pontos;
	}

	/** How many of the lineup's players are in the official starting eleven; "" while there is none. */
	private String mensagem(JsonObject jogo, JsonObject escalacao) {
		List<String> titulares = new ArrayList<String>();
		for (JsonObject formacao : formacoesDoClube(jogo)) {
			if (formacao.has("posicao")) {
				titulares.add(formacao.get("jogador").getAsString());
			}
		}
		if (titulares.isEmpty()) {
			return "";
		}
		int acertos = 0;
		for (String id : escalacao.get("jogadores").getAsString().split("-")) {
			acertos += titulares.contains(id) ? 1 : 0;
		}
		if (acertos == 11) {
			return "Parabéns: escalação perfeita, igual à oficial.";
		}
		return acertos >= 7 ? "Sua escalação ficou bem parecida com a oficial." : "Sua escalação ficou bem diferente da oficial.";
	}

	/** The club's side of the match's lineups as in the data (players by id), empty when there are none. */
	private List<JsonObject> formacoesDoClube(JsonObject jogo) {
		List<JsonObject> formacoes = new ArrayList<JsonObject>();
		if (jogo.has("escalacao")) {
			String lado = clube.equals(jogo.get("timeA").getAsString()) ? "timeA" : "timeB";
			for (JsonElement formacao : jogo.getAsJsonObject("escalacao").getAsJsonArray(lado)) {
				formacoes.add(formacao.getAsJsonObject());
			}
		}
		return formacoes;
	}

	// ---- expansion into the app's shapes ----

	private JsonObject time(String sigla) {
		JsonObject dadosDoTime = times.getAsJsonObject(sigla);
		JsonObject time = new JsonObject();
		for (String chave : new String[] { "nome", "nomeAbreviado", "sigla", "escudo", "pais" }) {
			time.add(chave, dadosDoTime.get(chave));
		}
		return time;
	}

	/** A Match: championship and season nested, teams expanded, venue from the home team, absent scores -1. */
	private JsonObject partida(int id) {
		JsonObject jogo = jogos.get(id);
		JsonObject campeonato = campeonatoDoJogo.get(id);
		JsonObject temporada = campeonato.getAsJsonObject("temporada").deepCopy();
		temporada.add("competicao", resumo(campeonato));
		JsonObject mandante = times.getAsJsonObject(jogo.get("timeA").getAsString());
		JsonObject partida = new JsonObject();
		partida.add("id", jogo.get("id"));
		partida.add("rodada", jogo.get("rodada"));
		partida.add("tipoRodada", jogo.get("tipoRodada"));
		partida.add("temporada", temporada);
		partida.add("data", jogo.get("data"));
		partida.add("local", jogo.has("local") ? jogo.get("local") : mandante.get("estadio"));
		partida.add("cidade", jogo.has("cidade") ? jogo.get("cidade") : mandante.get("cidade"));
		partida.add("timeA", time(jogo.get("timeA").getAsString()));
		partida.add("timeB", time(jogo.get("timeB").getAsString()));
		partida.add("status", jogo.get("status"));
		for (String placar : PLACARES) {
			JsonObject vazio = new JsonObject();
			vazio.addProperty("placarA", -1);
			vazio.addProperty("placarB", -1);
			partida.add(placar, jogo.has(placar) ? jogo.get(placar) : vazio);
		}
		return partida;
	}

	private JsonArray partidas(JsonArray ids) {
		JsonArray lista = new JsonArray();
		for (JsonElement id : ids) {
			lista.add(partida(id.getAsInt()));
		}
		return lista;
	}

	private static JsonObject resumo(JsonObject campeonato) {
		JsonObject resumo = new JsonObject();
		for (String chave : new String[] { "id", "nome", "nomeAbreviado", "area" }) {
			resumo.add(chave, campeonato.get(chave));
		}
		return resumo;
	}

	private JsonArray grupos(JsonObject campeonato) {
		JsonArray grupos = new JsonArray();
		for (JsonElement elemento : campeonato.getAsJsonArray("classificacoes")) {
			JsonObject grupo = new JsonObject();
			grupo.add("grupo", elemento.getAsJsonObject().get("grupo"));
			grupo.add("nomeCompeticao", campeonato.get("nome"));
			grupo.add("nomeAbreviadoCompeticao", campeonato.get("nomeAbreviado"));
			JsonArray linhas = new JsonArray();
			for (JsonElement linha : elemento.getAsJsonObject().getAsJsonArray("classificacoes")) {
				JsonObject copia = linha.getAsJsonObject().deepCopy();
				copia.add("time", time(copia.get("time").getAsString()));
				linhas.add(copia);
			}
			grupo.add("classificacoes", linhas);
			grupos.add(grupo);
		}
		return grupos;
	}

	/** A lineup entry with its player (and its substitute's) taken from the squad when given by id. */
	private JsonObject formacao(JsonElement elemento) {
		JsonObject formacao = elemento.getAsJsonObject().deepCopy();
		if (formacao.get("jogador").isJsonPrimitive()) {
			formacao.add("jogador", jogadores.get(formacao.get("jogador").getAsInt()));
		}
		if (formacao.has("formacaoSubstituto")) {
			formacao.add("formacaoSubstituto", formacao(formacao.get("formacaoSubstituto")));
		}
		return formacao;
	}

	/** "yyyy/MM/dd HH:mm" of a match, for ordering. */
	private String quando(int id) {
		JsonObject data = jogos.get(id).getAsJsonObject("data");
		String[] dia = data.get("date").getAsString().split("/");
		return dia[2] + "/" + dia[1] + "/" + dia[0] + " " + data.get("time").getAsString();
	}

	private int mes(int id) {
		return Integer.parseInt(jogos.get(id).getAsJsonObject("data").get("date").getAsString().split("/")[1]);
	}

	// ---- ticket vendor ----

	/** The account's result for loginTorcedor, or null when login and password don't match an account. */
	JsonObject loginTorcedor(String login, String senha) {
		JsonObject ingressos = dados.getAsJsonObject("ingressos");
		for (JsonElement elemento : ingressos.getAsJsonArray("contas")) {
			JsonObject conta = elemento.getAsJsonObject();
			if (conta.get("login").getAsString().equals(login) && conta.get("senha").getAsString().equals(senha)) {
				JsonObject resultado = new JsonObject();
				resultado.add("codigo", conta.get("codigo"));
				resultado.add("clube", ingressos.get("clube"));
				return resultado;
			}
		}
		return null;
	}

	/** The orders of an account for consultaPedidosComIngresso, or null when no account has that code. */
	JsonObject pedidos(String codigoTorcedor) {
		JsonObject ingressos = dados.getAsJsonObject("ingressos");
		boolean conhecido = false;
		for (JsonElement conta : ingressos.getAsJsonArray("contas")) {
			conhecido |= conta.getAsJsonObject().get("codigo").getAsString().equals(codigoTorcedor);
		}
		if (!conhecido) {
			return null;
		}
		JsonArray pedidos = new JsonArray();
		for (JsonElement elemento : ingressos.getAsJsonArray("pedidos")) {
			JsonObject pedido = elemento.getAsJsonObject().deepCopy();
			if (pedido.remove("codigoTorcedor").getAsString().equals(codigoTorcedor)) {
				pedidos.add(pedido);
			}
		}
		JsonObject resultado = new JsonObject();
		resultado.add("arrayListaPedidos", pedidos);
		return resultado;
	}

	/** The club's matches not played yet, for the purchase page: "Atlético-MG x Palmeiras - Quarta 23/09/2015 22:00, Mineirão". */
	List<String> partidasAVenda() {
		List<Integer> ids = new ArrayList<Integer>(jogos.keySet());
		ids.sort(porData);
		List<String> lista = new ArrayList<String>();
		for (int id : ids) {
			JsonObject partida = partida(id);
			if (partida.get("status").getAsString().equals("Fixture")
					&& (clube.equals(jogos.get(id).get("timeA").getAsString()) || clube.equals(jogos.get(id).get("timeB").getAsString()))) {
				JsonObject data = partida.getAsJsonObject("data");
				lista.add(partida.getAsJsonObject("timeA").get("nomeAbreviado").getAsString() + " x "
						+ partida.getAsJsonObject("timeB").get("nomeAbreviado").getAsString() + " - "
						+ data.get("weekday").getAsString() + " " + data.get("date").getAsString() + " "
						+ data.get("time").getAsString() + ", " + partida.get("local").getAsString());
			}
		}
		return lista;
	}
}
