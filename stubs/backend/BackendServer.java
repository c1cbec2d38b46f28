/*
 * Stand-in for the app's backend and the ticket vendor, which can't be had here: an HTTP server on
 * 127.0.0.1:80 (the code's hosts user/client/ingressos.fanapp.example reach it through stubs/hosts, given
 * to the JVM as -Djdk.net.hosts.file) answering the paths ConfigHelper builds from the content of
 * data.json (system property backend.data, else stubs/backend/data.json) and from what the app has sent.
 * Whether a phone is a subscriber is billing: every phone is answered tipo "" and operadora "" unless a
 * test's own call to setAssinante says otherwise.
 *
 * Robolectric loads this class again in each of its sandboxes; the server is registered once per JVM
 * in the platform MBean server, and the static calls of every copy reach the one running server there.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	private static final String NOME = "backend:type=BackendServer";

	/** Starts the server once per JVM; later calls (from any sandbox) do nothing. */
	public static synchronized void start() {
		try {
			ObjectName nome = new ObjectName(NOME);
			if (ManagementFactory.getPlatformMBeanServer().isRegistered(nome)) {
				return;
			}
			String arquivo = System.getProperty("backend.data", "stubs/backend/data.json");
			final Conteudo conteudo = new Conteudo(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8));
			// Binds where the hosts file points the code's host names (127.0.0.1 in stubs/hosts).
			final HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("user.fanapp.example"), 80), 0);
			servidor.createContext("/", troca -> atender(conteudo, troca));
			servidor.setExecutor(Executors.newCachedThreadPool(tarefa -> {
				Thread thread = new Thread(tarefa, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			// The server's dispatcher thread takes the daemon flag of the thread that starts it.
			Thread partida = new Thread(servidor::start);
			partida.setDaemon(true);
			partida.start();
			partida.join();
			ManagementFactory.getPlatformMBeanServer().registerMBean(new Controle(conteudo), nome);
		} catch (IOException | InterruptedException | JMException e) {
			throw new IllegalStateException("Não foi possível iniciar o backend", e);
		}
	}

	/** Billing for a test: makes the phone a subscriber (tipo "T") and/or a carrier client (operadora "tim"). */
	public static void setAssinante(String phone, String tipo, String operadora) {
		controlar("setAssinante", phone, tipo, operadora);
	}

	/** The home scenario the server sends: "pre-jogo", "jogo", "pos-jogo" or "new". */
	public static void setCenario(String cenario) {
		controlar("setCenario", cenario);
	}

	/** The home reply's key holds this JSON from now on, or is left out when json is null. */
	public static void setNaHome(String chave, String json) {
		controlar("setNaHome", chave, json);
	}

	/** While true every path answers 503, for a test of the app's failure paths. */
	public static void setIndisponivel(boolean indisponivel) {
		controlar("setIndisponivel", String.valueOf(indisponivel));
	}

	/** The pincode last issued to the phone, as the SMS the user gets would show it. */
	public static String pincode(String phone) {
		return (String) controlar("pincode", phone);
	}

	/** While true every reply is held, for a test that leaves a screen before its reply arrives. */
	public static void setRetido(boolean retido) {
		controlar("setRetido", String.valueOf(retido));
	}

	/** Forgets what the app has sent and the tests have set: back to the content of data.json. */
	public static void reset() {
		controlar("reset");
	}

	private static Object controlar(String operacao, String... valores) {
		start();
		String[] tipos = new String[valores.length];
		Arrays.fill(tipos, String.class.getName());
		try {
			return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NOME), operacao, valores, tipos);
		} catch (JMException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void atender(Conteudo conteudo, HttpExchange troca) throws IOException {
		String caminho = troca.getRequestURI().getPath();
		Map<String, String> q = parametros(troca.getRequestURI().getRawQuery());
		Object resposta;
		try {
			conteudo.esperar();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (conteudo.indisponivel()) {
			responder(troca, 503, "text/plain; charset=UTF-8", "Serviço indisponível".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			if (caminho.startsWith("/imagens/") || caminho.endsWith(".png") || caminho.endsWith(".jpg")) {
				responder(troca, 200, "image/png", png());
				return;
			}
			switch (caminho) {
			case "/home":
				resposta = conteudo.home(q.get("msisdn"), q.get("token"));
				break;
			case "/proximojogo":
				resposta = conteudo.proximoJogo();
				break;
			case "/historico":
				resposta = conteudo.historico(q.get("msisdn"));
				break;
			case "/timedagalera":
				resposta = conteudo.timeDaGalera(Integer.parseInt(q.get("jogo")), q.get("msisdn"));
				break;
			case "/escalacao/enviar":
				boolean guardada = conteudo.enviarEscalacao(q.get("msisdn"), q.get("jogo"), q.get("craque"),
						q.get("formacao"), q.get("posicoes"), q.get("jogadores"));
				responder(troca, 200, "text/plain; charset=UTF-8", String.valueOf(guardada).getBytes(StandardCharsets.UTF_8));
				return;
			case "/jogadores":
				resposta = conteudo.jogadores();
				break;
			case "/jogo":
				resposta = conteudo.jogo(Integer.parseInt(q.get("id")));
				break;
			case "/escalacao":
				resposta = conteudo.escalacao(Integer.parseInt(q.get("jogo")));
				break;
			case "/estatisticas":
				resposta = conteudo.estatisticas(Integer.parseInt(q.get("jogo")));
				break;
			case "/temporeal":
				resposta = conteudo.lances(Integer.parseInt(q.get("jogo")));
				break;
			case "/campeonatos":
				resposta = conteudo.campeonatos();
				break;
			case "/campeonato":
				resposta = conteudo.campeonato(q.get("nome"));
				break;
			case "/temporada":
				resposta = conteudo.temporada();
				break;
			case "/noticias":
				resposta = conteudo.noticias();
				break;
			case "/videos":
				resposta = conteudo.videos();
				break;
			case "/login":
				resposta = conteudo.login(q.get("msisdn"));
				break;
			case "/pincode":
				resposta = conteudo.registrar(q.get("msisdn"), q.get("pincode"), q.get("token"));
				if (resposta == null) {
					responder(troca, 403, "text/plain; charset=UTF-8", "Pincode inválido".getBytes(StandardCharsets.UTF_8));
					return;
				}
				break;
			case "/notificacoes":
				resposta = conteudo.notificacoes(q.get("token"));
				break;
			case "/notificacoes/ativar":
				resposta = conteudo.ativarNotificacoes(q.get("token"), q.get("categorias"));
				break;
			case "/jsonrpc":
				resposta = jsonRpc(conteudo, corpo(troca));
				break;
			case "/compra":
				StringBuilder partidas = new StringBuilder();
				for (String partida : conteudo.partidasAVenda()) {
					partidas.append("<li>").append(html(partida)).append("</li>");
				}
				pagina(troca, "Compra de ingressos", "<p>Torcedor " + html(q.get("login")) + " (código "
						+ html(q.get("torcedor")) + ", clube " + html(q.get("clube")) + ").</p><p>Partidas à venda:</p><ul>"
						+ partidas + "</ul>");
				return;
			case "/cadastro":
				pagina(troca, "Cadastro de torcedor", "<form method=\"post\"><p>Nome <input name=\"nome\"></p>"
						+ "<p>E-mail <input name=\"email\"></p><p>CPF <input name=\"cpf\"></p>"
						+ "<p>Senha <input name=\"senha\" type=\"password\"></p><p><button>Cadastrar</button></p></form>");
				return;
			case "/esqueci-senha":
				pagina(troca, "Esqueci minha senha", "<form method=\"post\"><p>Informe seu login para receber "
						+ "uma nova senha por e-mail.</p><p>Login <input name=\"login\"></p><p><button>Enviar</button></p></form>");
				return;
			default:
				resposta = null;
			}
		} catch (RuntimeException e) {
			responder(troca, 400, "text/plain; charset=UTF-8", ("Pedido inválido: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (resposta == null) {
			responder(troca, 404, "text/plain; charset=UTF-8", "Não encontrado".getBytes(StandardCharsets.UTF_8));
		} else {
			responder(troca, 200, "application/json; charset=UTF-8", resposta.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The ticket vendor's JSON-RPC 2.0 methods loginTorcedor and consultaPedidosComIngresso. */
	private static JsonObject jsonRpc(Conteudo conteudo, String corpo) {
		JsonObject resposta = new JsonObject();
		resposta.addProperty("jsonrpc", "2.0");
		JsonObject pedido;
		try {
			pedido = JsonParser.parseString(corpo).getAsJsonObject();
		} catch (RuntimeException e) {
			resposta.add("id", JsonNull.INSTANCE);
			return erro(resposta, -32700, "Erro de parse");
		}
		// A request without an id still gets a reply, with id null. JSON-RPC 2.0 sends no reply to
		// such a notification.
		resposta.add("id", pedido.has("id") ? pedido.get("id") : JsonNull.INSTANCE);
		JsonObject params = pedido.has("params") && pedido.get("params").isJsonObject() ? pedido.getAsJsonObject("params") : new JsonObject();
		// A method given as an object or null makes getAsString throw, so atender answers with
		// HTTP 400. JSON-RPC 2.0 gives -32600 for that.
		String metodo = pedido.has("method") ? pedido.get("method").getAsString() : "";
		JsonElement resultado;
		if (metodo.equals("loginTorcedor")) {
			resultado = conteudo.loginTorcedor(texto(params, "login"), texto(params, "senha"));
			if (resultado == null) {
				return erro(resposta, 1, "Login ou senha inválidos");
			}
		} else if (metodo.equals("consultaPedidosComIngresso")) {
			resultado = conteudo.pedidos(texto(params, "codigoTorcedor"));
			if (resultado == null) {
				return erro(resposta, 2, "Torcedor não encontrado");
			}
		} else {
			return erro(resposta, -32601, "Método não encontrado");
		}
		resposta.add("result", resultado);
		return resposta;
	}

	private static JsonObject erro(JsonObject resposta, int codigo, String mensagem) {
		JsonObject erro = new JsonObject();
		erro.addProperty("code", codigo);
		erro.addProperty("message", mensagem);
		resposta.add("error", erro);
		return resposta;
	}

	private static String texto(JsonObject params, String nome) {
		return params.has(nome) && !params.get(nome).isJsonNull() ? params.get(nome).getAsString() : "";
	}

	/** The query's values, "" for any name it lacks. */
	private static Map<String, String> parametros(String query) {
		Map<String, String> parametros = new HashMap<String, String>() {
			@Override
			public String get(Object nome) {
				return containsKey(nome) ? super.get(nome) : "";
			}
		};
		if (query != null) {
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				String nome = igual < 0 ? par : par.substring(0, igual);
				parametros.put(URLDecoder.decode(nome, StandardCharsets.UTF_8),
						igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		}
		return parametros;
	}

	/** The request body in the charset its Content-Type names, else ISO-8859-1 (what StringEntity sends). */
	private static String corpo(HttpExchange troca) throws IOException {
		String tipo = String.valueOf(troca.getRequestHeaders().getFirst("Content-Type"));
		Charset charset = StandardCharsets.ISO_8859_1;
		int indice = tipo.toLowerCase().indexOf("charset=");
		if (indice >= 0) {
			charset = Charset.forName(tipo.substring(indice + 8).split(";")[0].trim());
		}
		return new String(troca.getRequestBody().readAllBytes(), charset);
	}

	private static void pagina(HttpExchange troca, String titulo, String conteudo) throws IOException {
		String pagina = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
				+ titulo + "</h1>" + conteudo + "</body></html>";
		responder(troca, 200, "text/html; charset=UTF-8", pagina.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(status, corpo.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(corpo);
		}
	}

	private static byte[] imagem;

	/** One small plain grey placeholder PNG for every image path. */
	private static synchronized byte[] png() throws IOException {
		if (imagem == null) {
			BufferedImage placeholder = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					placeholder.setRGB(x, y, 0xC8C8C8);
				}
			}
			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			ImageIO.write(placeholder, "png", saida);
			imagem = saida.toByteArray();
		}
		return imagem;
	}

	/** The running server's state, reached by name from the static calls of any sandbox's copy of this class. */
	private static class Controle implements DynamicMBean {
		private final Conteudo conteudo;

		Controle(Conteudo conteudo) {
			this.conteudo = conteudo;
		}

		@Override
		public Object invoke(String operacao, Object[] valores, String[] tipos) {
			if (operacao.equals("setAssinante")) {
				conteudo.setAssinante((String) valores[0], (String) valores[1], (String) valores[2]);
			} else if (operacao.equals("setCenario")) {
				conteudo.setCenario((String) valores[0]);
			} else if (operacao.equals("setIndisponivel")) {
				conteudo.setIndisponivel(Boolean.parseBoolean((String) valores[0]));
			} else if (operacao.equals("setNaHome")) {
				conteudo.setNaHome((String) valores[0], (String) valores[1]);
			} else if (operacao.equals("pincode")) {
				return conteudo.pincode((String) valores[0]);
			} else if (operacao.equals("setRetido")) {
				conteudo.setRetido(Boolean.parseBoolean((String) valores[0]));
			} else if (operacao.equals("reset")) {
				conteudo.reset();
			}
			return null;
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo(Controle.class.getName(), "Backend stand-in", null, null, null, null);
		}

		@Override
		public Object getAttribute(String nome) throws AttributeNotFoundException {
			throw new AttributeNotFoundException(nome);
		}

		@Override
		public void setAttribute(Attribute atributo) throws AttributeNotFoundException {
			throw new AttributeNotFoundException(atributo.getName());
		}

		@Override
		public AttributeList getAttributes(String[] nomes) {
			return new AttributeList();
		}

		@Override
		public AttributeList setAttributes(AttributeList atributos) {
			return new AttributeList();
		}
	}
}
