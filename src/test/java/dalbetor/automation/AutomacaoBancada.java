package dalbetor.automation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.UnaryOperator;

import dalbetor.common.DalbeTorClientUtil;

/**
 * Bancada dos testes de automação: servidor de pagamento e PIN-pad substitutos e o client como
 * processos filhos em pastas temporárias, e o lado da aplicação comercial (o teste) num socket.
 */
public final class AutomacaoBancada implements AutoCloseable {

	/**
	 * Root of the bench; ClientIniciar creates its folders under it and LogEsperar resolves log
	 * paths against it.
	 */
	public final Path io_dir;
	public final int in_porta_servidor, in_porta_pinpad;
	private final Path io_chaves, io_configuracao;
	/**
	 * Every process started through Iniciar; Parar removes the ones it kills and close kills
	 * whatever is left.
	 */
	private final List<Process> io_processos = new ArrayList<>();

	/** Sobe o servidor e o PIN-pad em portas livres; a configuração entregue passa por ao_configuracao. */
	public AutomacaoBancada(Path ao_dir) throws Exception {
		io_dir = ao_dir;
		in_porta_servidor = PortaLivre();
		in_porta_pinpad = PortaLivre();
		Path lo_servidor = Files.createDirectories(ao_dir.resolve("servidor")), lo_pinpad = Files.createDirectories(ao_dir.resolve("pinpad"));
		io_chaves = lo_servidor.resolve("chaves.p12");
		io_configuracao = lo_servidor.resolve("configuracao.xml");
		// io_configuracao must be assigned before this call, because ConfiguracaoGravar writes to
		// it; this first write uses mode 3, automation port 60906 and no extra change, and happens
		// before the server starts.
		ConfiguracaoGravar(3, 60906, ls_xml -> ls_xml);
		String ls_servidor = Files.readString(Path.of("stubs/resources/payment-server-standin.properties"));
		// Points the sample's key-store and configuration lines at this bench's files; Trocar
		// throws if the sample no longer has those exact lines.
		ls_servidor = Trocar(Trocar(ls_servidor, "keystore=target/payment-server-standin.p12", "keystore=" + io_chaves), "configuracao=stubs/resources/payment-server-configuracao.xml", "configuracao=" + io_configuracao);
		Files.writeString(lo_servidor.resolve("servidor.properties"), Trocar(ls_servidor, "log_pasta=target/logs-recebidos", "log_pasta=" + lo_servidor.resolve("logs")));
		Files.writeString(lo_pinpad.resolve("pinpad.properties"), Trocar(Files.readString(Path.of("stubs/resources/pinpad-standin.properties")), "porta=60910", "porta=" + in_porta_pinpad));
		Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(in_porta_servidor), "servidor.properties");
		Iniciar(lo_pinpad, "pinpad.log", "pinpad.standin.PinpadStandIn", "pinpad.properties");
		for (int ln_1 = 0; ln_1 < 600 && !(Escutando(in_porta_servidor) && Escutando(in_porta_pinpad)); ln_1++)
			Thread.sleep(100);
	}

	/** Grava a configuração entregue pelo servidor com o modo de integração e a porta de automação. */
	public void ConfiguracaoGravar(int an_modo, int an_porta_automacao, UnaryOperator<String> ao_ajuste) throws IOException {
		// The sample is reread on every call, so changes from earlier calls do not pile up;
		// ao_ajuste receives the finished XML last and can override any of these values.
		String ls_xml = Trocar(Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml")), "<in_port>60910</in_port>", "<in_port>" + in_porta_pinpad + "</in_port>");
		Files.writeString(io_configuracao, ao_ajuste.apply(Trocar(ls_xml, "<in_interface>1</in_interface><in_port>60906</in_port>", "<in_interface>" + an_modo + "</in_interface><in_port>" + an_porta_automacao + "</in_port>")));
	}

	/** Troca o trecho dos arquivos de exemplo; falha se ele mudou. */
	private static String Trocar(String as_texto, String as_de, String as_para) {
		// The check matters because replace alone returns the text unchanged when the snippet is
		// absent; replace swaps every occurrence, not just the first.
		if (!as_texto.contains(as_de))
			throw new IllegalStateException("Trecho não encontrado nos arquivos dos substitutos: " + as_de);
		return as_texto.replace(as_de, as_para);
	}

	public Process Iniciar(Path ao_dir, String as_log, String... as_comando) throws IOException {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		// Standard error is merged into standard output, and both go to as_log inside ao_dir, the
		// child's working folder.
		Process lo_processo = new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
		io_processos.add(lo_processo);
		return lo_processo;
	}

	/** Inicia o client na pasta as_nome com as opções dadas, apontado para o servidor substituto. */
	public Process ClientIniciar(String as_nome, String... as_opcoes) throws IOException {
		// createDirectories accepts an existing folder, but Files.copy without REPLACE_EXISTING
		// throws if pom.xml is already there, so each as_nome works only once per bench.
		Path lo_dir = Files.createDirectories(io_dir.resolve(as_nome));
		Files.copy(Path.of("pom.xml"), lo_dir.resolve("pom.xml"));
		List<String> lo_comando = new ArrayList<>(List.of("-Djavax.net.ssl.trustStore=" + io_chaves, "-Djavax.net.ssl.trustStorePassword=standin",
				"-Djavax.net.ssl.trustStoreType=PKCS12", "dalbetor.client.graphic.VSPagueClient", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(in_porta_servidor)));
		lo_comando.addAll(Arrays.asList(as_opcoes));
		return Iniciar(lo_dir, "client.log", lo_comando.toArray(new String[0]));
	}

	/** Espera o texto aparecer no log (caminho relativo à pasta da bancada); devolve o log. */
	public String LogEsperar(String as_log, String as_texto, int an_segundos) throws Exception {
		String ls_log = "";
		// The first read happens at once and each sleep comes after a read; a missing file reads
		// as "". ISO-8859-1 maps every byte to a character. On timeout the last content is
		// returned, so callers must check it for the text themselves.
		for (long ln_fim = System.currentTimeMillis() + an_segundos * 1000L; System.currentTimeMillis() < ln_fim && !ls_log.contains(as_texto); Thread.sleep(200))
			ls_log = Files.exists(io_dir.resolve(as_log)) ? Files.readString(io_dir.resolve(as_log), StandardCharsets.ISO_8859_1) : "";
		return ls_log;
	}

	public void Parar(Process ao_processo) throws InterruptedException {
		// waitFor makes sure the process has ended before it leaves the list.
		ao_processo.destroyForcibly().waitFor();
		io_processos.remove(ao_processo);
	}

	@Override
	public void close() throws InterruptedException {
		// Iterates over a copy because Parar removes from io_processos during the loop.
		for (Process lo_processo : new ArrayList<>(io_processos))
			Parar(lo_processo);
	}

	public static int PortaLivre() throws IOException {
		// Port 0 lets the system pick a free port; closing the socket releases it, so the port is
		// only known to be free at that moment.
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			return lo_socket.getLocalPort();
		}
	}

	public static boolean Escutando(int an_porta) {
		// A successful connect means something is listening; the connection is closed right away.
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * A aplicação comercial num socket: mensagens palavra-chave/valor terminadas por
	 * SEQUENCE_FINAL, ou JSON; opcionalmente em quadros WebSocket, e no modo driver repassando ao
	 * PIN-pad os quadros dele que o client manda pelo mesmo socket.
	 */
	public static final class Pdv implements AutoCloseable {
		private final Socket io_socket;
		private final InputStream io_in;
		private final OutputStream io_out;
		private final boolean ib_websocket;
		/**
		 * Null until PinpadRepassar; while it is null, Separar treats all non-WebSocket bytes as
		 * text.
		 */
		private Socket io_pinpad;
		/**
		 * Decoded text not yet taken by Receber or ReceberJson.
		 */
		private final StringBuilder is_texto = new StringBuilder();
		/**
		 * Raw received bytes that Separar has not yet turned into text or forwarded, such as an
		 * incomplete frame.
		 */
		private byte[] ih_bruto = new byte[0];
		/**
		 * Counts whole PIN-pad frames forwarded; the single-byte signals are not counted.
		 */
		public int in_quadros_pinpad;

		public Pdv(int an_porta, boolean ab_websocket) throws Exception {
			Socket lo_socket = null;
			// Retries every 200 ms while the client is not yet listening; the exception is
			// rethrown after about 600 waits, roughly two minutes.
			for (int ln_1 = 0; lo_socket == null; ln_1++)
				try {
					lo_socket = new Socket("127.0.0.1", an_porta);
				} catch (IOException ex) {
					if (ln_1 > 600)
						throw ex;
					Thread.sleep(200);
				}
			io_socket = lo_socket;
			// The short read timeout lets TextoReceber check its deadline at least every 200 ms.
			io_socket.setSoTimeout(200);
			io_in = io_socket.getInputStream();
			io_out = io_socket.getOutputStream();
			ib_websocket = ab_websocket;
			if (ab_websocket) {
				byte[] lh_chave = new byte[16];
				new SecureRandom().nextBytes(lh_chave);
				// The WebSocket opening handshake: a random 16-byte key, Base64 encoded, with
				// version 13.
				io_out.write(("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
						+ Base64.getEncoder().encodeToString(lh_chave) + "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				StringBuilder ls_resposta = new StringBuilder();
				// Reads one byte at a time up to the blank line, so no frame byte sent after the
				// headers is consumed here; the reply may take up to 30 s before the timeout goes
				// back to 200 ms.
				io_socket.setSoTimeout(30000);
				while (ls_resposta.indexOf("\r\n\r\n") < 0)
					ls_resposta.append((char) io_in.read());
				io_socket.setSoTimeout(200);
				if (!ls_resposta.toString().startsWith("HTTP/1.1 101"))
					throw new IOException("WebSocket recusado: " + ls_resposta);
			}
		}

		/** No modo driver: os quadros do PIN-pad que chegam no socket vão ao PIN-pad substituto e as respostas dele voltam. */
		public Pdv PinpadRepassar(int an_porta_pinpad) throws IOException {
			io_pinpad = new Socket("127.0.0.1", an_porta_pinpad);
			Thread lo_thread = new Thread(() -> {
				byte[] lh_buffer = new byte[4096];
				try {
					for (int ln_lidos; (ln_lidos = io_pinpad.getInputStream().read(lh_buffer)) > 0;)
						synchronized (io_out) {
							io_out.write(lh_buffer, 0, ln_lidos);
						}
				} catch (IOException ex) {
				}
			}, "Pdv.Pinpad");
			// As a daemon, the thread does not keep the test JVM alive.
			lo_thread.setDaemon(true);
			lo_thread.start();
			// Returns this so it can chain after the constructor; it must run before the client's
			// PIN-pad bytes arrive, because Separar only diverts them once io_pinpad is set.
			return this;
		}

		public void Enviar(DalbeTorClientToAutomation ao_mensagem) throws IOException {
			EnviarTexto(ao_mensagem.toString() + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL);
		}

		public void EnviarTexto(String as_texto) throws IOException {
			byte[] lh_dados = as_texto.getBytes(StandardCharsets.ISO_8859_1);
			// Builds one masked WebSocket frame: 0x81 is a final text frame, and 0x80 in the
			// second byte is the mask bit that client frames must carry. For 5 bytes of text the
			// frame is 0x81, 0x85, the 4 mask bytes and 5 masked bytes, 11 bytes in all.
			if (ib_websocket) {
				byte[] lh_mascara = new byte[4];
				new SecureRandom().nextBytes(lh_mascara);
				java.io.ByteArrayOutputStream lo_quadro = new java.io.ByteArrayOutputStream();
				lo_quadro.write(0x81);
				if (lh_dados.length < 126)
					lo_quadro.write(0x80 | lh_dados.length);
				else {
					// Lengths from 126 upward use marker 126 followed by a two-byte big-endian
					// length: 300 bytes gives 0xFE, 0x01, 0x2C.
					lo_quadro.write(0x80 | 126);
					lo_quadro.write(lh_dados.length >> 8);
					lo_quadro.write(lh_dados.length & 0xff);
				}
				lo_quadro.write(lh_mascara);
				// Each data byte is XORed with mask byte i % 4, as the WebSocket standard
				// requires.
				for (int ln_1 = 0; ln_1 < lh_dados.length; ln_1++)
					lo_quadro.write(lh_dados[ln_1] ^ lh_mascara[ln_1 % 4]);
				lh_dados = lo_quadro.toByteArray();
			}
			synchronized (io_out) {
				io_out.write(lh_dados);
			}
		}

		/** A próxima mensagem palavra-chave/valor do client, ou null se não vier no prazo. */
		public DalbeTorClientToAutomation Receber(int an_segundos) throws IOException {
			// Takes the text before the first terminator and deletes it together with the
			// terminator; anything after stays in is_texto for the next call.
			String ls_texto = TextoReceber(an_segundos, () -> {
				int ln_fim = is_texto.indexOf(DalbeTorClientAutomationInteraction.SEQUENCE_FINAL);
				if (ln_fim < 0)
					return null;
				String ls_mensagem = is_texto.substring(0, ln_fim);
				is_texto.delete(0, ln_fim + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL.length());
				return ls_mensagem;
			});
			return ls_texto == null ? null : new DalbeTorClientToAutomation(ls_texto);
		}

		/** O próximo objeto JSON do client (texto), ou null. */
		public String ReceberJson(int an_segundos) throws IOException {
			// Counts brace depth outside quoted strings and returns at the brace that brings depth
			// back to zero. With is_texto {"a":{"b":1}}{"c" the depth is 1, 2, 1, 0 at index 12,
			// so {"a":{"b":1}} is returned and {"c" is kept.
			return TextoReceber(an_segundos, () -> {
				int ln_nivel = 0;
				boolean lb_aspas = false;
				for (int ln_1 = 0; ln_1 < is_texto.length(); ln_1++) {
					char lc = is_texto.charAt(ln_1);
					if (lb_aspas)
						lb_aspas = lc != '"' || is_texto.charAt(ln_1 - 1) == '\\';
					else if (lc == '"')
						lb_aspas = true;
					else if (lc == '{')
						ln_nivel++;
					else if (lc == '}' && --ln_nivel == 0) {
						// Starts at the first '{'; the delete also drops any text that came before
						// it.
						String ls_json = is_texto.substring(is_texto.indexOf("{"), ln_1 + 1);
						is_texto.delete(0, ln_1 + 1);
						return ls_json;
					}
				}
				return null;
			});
		}

		private String TextoReceber(int an_segundos, java.util.function.Supplier<String> ao_extrair) throws IOException {
			byte[] lh_buffer = new byte[65536];
			for (long ln_fim = System.currentTimeMillis() + an_segundos * 1000L; System.currentTimeMillis() < ln_fim;) {
				// Extracting first lets a message already buffered return without touching the
				// socket.
				String ls_mensagem = ao_extrair.get();
				if (ls_mensagem != null)
					return ls_mensagem;
				int ln_lidos;
				try {
					ln_lidos = io_in.read(lh_buffer);
				} catch (SocketTimeoutException ex) {
					// A read timeout just goes back to the deadline check.
					continue;
				}
				// At end of stream, one last extraction is tried on what is left, which may give
				// null.
				if (ln_lidos < 0)
					return ao_extrair.get();
				// Appends the new bytes to the raw buffer; Separar then moves out every complete
				// piece.
				ih_bruto = Arrays.copyOf(ih_bruto, ih_bruto.length + ln_lidos);
				System.arraycopy(lh_buffer, 0, ih_bruto, ih_bruto.length - ln_lidos, ln_lidos);
				Separar();
			}
			return null;
		}

		/** Tira dos bytes recebidos os quadros WebSocket e os do PIN-pad; o resto é texto da automação. */
		private void Separar() throws IOException {
			while (ih_bruto.length > 0) {
				int ln_uso;
				// In WebSocket mode every frame's payload is appended as text; the opcode and mask
				// bit are not examined, and PIN-pad bytes are not diverted.
				if (ib_websocket) {
					if (ih_bruto.length < 2)
						return;
					// Second byte 0x05 gives 5 payload bytes starting at offset 2, so 7 bytes are
					// used; 126 means the length is in the next two bytes and the payload starts
					// at 4.
					int ln_tamanho = ih_bruto[1] & 0x7f, ln_inicio = 2;
					if (ln_tamanho == 126) {
						if (ih_bruto.length < 4)
							return;
						ln_tamanho = ((ih_bruto[2] & 0xff) << 8) | (ih_bruto[3] & 0xff);
						ln_inicio = 4;
					}
					// An incomplete frame stays in ih_bruto until more bytes arrive.
					if (ih_bruto.length < ln_inicio + ln_tamanho)
						return;
					is_texto.append(new String(ih_bruto, ln_inicio, ln_tamanho, StandardCharsets.ISO_8859_1));
					ln_uso = ln_inicio + ln_tamanho;
				} else if (io_pinpad != null && ih_bruto[0] == 0x16) {
					int ln_etb = -1;
					for (int ln_1 = 0; ln_1 < ih_bruto.length && ln_etb < 0; ln_1++)
						if (ih_bruto[ln_1] == 0x17)
							ln_etb = ln_1;
					if (ln_etb < 0 || ih_bruto.length < ln_etb + 3)
						return;
					io_pinpad.getOutputStream().write(ih_bruto, 0, ln_uso = ln_etb + 3);
					in_quadros_pinpad++;
				} else if (io_pinpad != null && (ih_bruto[0] == 0x04 || ih_bruto[0] == 0x06 || ih_bruto[0] == 0x15 || ih_bruto[0] == 0x18)) {
					io_pinpad.getOutputStream().write(ih_bruto, 0, ln_uso = 1);
				} else if (io_pinpad != null) {
					// Other bytes are text up to and including the first terminator; without one
					// yet it waits. Bytes after the terminator stay for the next pass, so a
					// PIN-pad frame right after a message is still diverted.
					String ls_bruto = new String(ih_bruto, StandardCharsets.ISO_8859_1);
					int ln_fim = ls_bruto.indexOf(DalbeTorClientAutomationInteraction.SEQUENCE_FINAL);
					if (ln_fim < 0)
						return;
					is_texto.append(ls_bruto, 0, ln_uso = ln_fim + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL.length());
				} else {
					// Without PIN-pad forwarding, every byte is automation text.
					is_texto.append(new String(ih_bruto, StandardCharsets.ISO_8859_1));
					ln_uso = ih_bruto.length;
				}
				// Drops the used bytes; the loop ends when the buffer is empty or one branch finds
				// its piece incomplete.
				ih_bruto = Arrays.copyOfRange(ih_bruto, ln_uso, ih_bruto.length);
			}
		}

		/**
		 * Responde as coletas do client até a resposta do serviço: a primeira opção oferecida, ou
		 * só o reconhecimento de uma mensagem (as de retorno 1, só informativas, não têm resposta);
		 * devolve a resposta final (ou a coleta de outro retorno, que encerra a transação).
		 */
		public DalbeTorClientToAutomation ColetasResponder(int an_segundos) throws IOException {
			for (DalbeTorClientToAutomation lo_recebido; (lo_recebido = Receber(an_segundos)) != null;) {
				// A message with servico set, or without a collection sequential, is the final
				// answer rather than a collection.
				if (lo_recebido.servico != null || lo_recebido.automacao_coleta_sequencial == null)
					return lo_recebido;
				if (DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.equals(lo_recebido.automacao_coleta_retorno))
					continue;
				if (!DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.equals(lo_recebido.automacao_coleta_retorno))
					return lo_recebido;
				// The reply echoes the collection's sequential so the client can match it to its
				// question.
				DalbeTorClientToAutomation lo_resposta = new DalbeTorClientToAutomation();
				lo_resposta.automacao_coleta_sequencial = lo_recebido.automacao_coleta_sequencial;
				lo_resposta.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				// Without options, the reply only acknowledges and carries no information.
				if (lo_recebido.automacao_coleta_opcao != null && lo_recebido.automacao_coleta_opcao.length > 0)
					lo_resposta.automacao_coleta_informacao = lo_recebido.automacao_coleta_opcao[0];
				Enviar(lo_resposta);
			}
			// Null means Receber found no message within an_segundos.
			return null;
		}

		@Override
		public void close() throws IOException {
			// Closing the PIN-pad socket also ends the forwarding thread's blocking read.
			io_socket.close();
			if (io_pinpad != null)
				io_pinpad.close();
		}
	}
}
