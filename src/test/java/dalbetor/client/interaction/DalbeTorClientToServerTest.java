/*
 * Runs end-to-end scenarios in which a payment server program, the client and, for some tests, a
 * PIN-pad program run as child JVMs, each test in its own JUnit temporary folder. Ambiente builds
 * the server and client folders, writes the server's XML configuration and properties with fresh
 * free ports and absolute paths, starts the server, and records every child it launches so close()
 * can kill them all. Tests drive the children through the server's stdin, the client's automation
 * socket or files in its folder. Esperar then polls the children's output files until an expected
 * line appears. The nested classes cover parameter refresh, log upload, application update and
 * pending-transaction resolution.
 */
package dalbetor.client.interaction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.automation.DalbeTorClientAutomationInteraction;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.comm.VeSCommClient;
import dalbetor.structure.DalbeTorUpdate;
import dalbetor.structure.VSPagueMavenConfiguration;
import dalbetor.structure.VSPagueFileLogGet;
import lib.comm.structure.VeSCommServiceExecuting;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.file.VBIFile;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

/**
 * The client's background jobs with the payment server, each run by starting the client against
 * the server stand-in (child JVMs, free ports, temporary folders): parameter refresh pushed by the
 * server, log upload, application update, pending transactions resolved from the client's log.
 */
class DalbeTorClientToServerTest {

	/** The stand-ins and the client of one test, in folders of ao_dir. */
	static final class Ambiente implements AutoCloseable {
		/**
		 * Per-test folders: io_chaves is the server keystore, later passed to the client as
		 * truststore; io_configuracao is the XML the server reads, which one test edits while the
		 * server runs.
		 */
		final Path io_dir, io_servidor, io_cliente, io_chaves, io_configuracao;
		/**
		 * Chosen once per Ambiente: the server's listening port, and the ports written into the
		 * XML for the PIN-pad and automation entries.
		 */
		final int in_porta = PortaLivre(), in_porta_pinpad = PortaLivre(), in_porta_automacao = PortaLivre();
		/**
		 * Every process started through Iniciar, in start order, so close() also kills a client
		 * that a restart replaced.
		 */
		final List<Process> io_processos = new ArrayList<>();
		/**
		 * io_client points to the latest client only; earlier clients remain reachable through
		 * io_processos.
		 */
		Process io_server, io_client;

		/** as_ajustes: settings of the server stand-in that replace those of its file (key=value). */
		Ambiente(Path ao_dir, int an_interface, String... as_ajustes) throws Exception {
			io_dir = ao_dir;
			io_servidor = Files.createDirectories(ao_dir.resolve("servidor"));
			io_cliente = Files.createDirectories(ao_dir.resolve("cliente"));
			io_chaves = io_servidor.resolve("chaves.p12");
			io_configuracao = io_servidor.resolve("configuracao.xml");
			// The two literal ports of the shipped XML become this test's ports, and every
			// in_interface value becomes an_interface.
			Files.writeString(io_configuracao, Files.readString(Path.of("stubs/resources/payment-server-configuracao.xml"))
					.replace("<in_port>60910</in_port>", "<in_port>" + in_porta_pinpad + "</in_port>").replace("<in_port>60906</in_port>", "<in_port>" + in_porta_automacao + "</in_port>")
					.replaceAll("<in_interface>\\d+</in_interface>", "<in_interface>" + an_interface + "</in_interface>"));
			// Multiline mode lets ^ and $ match at each line, so the whole key line is replaced;
			// Quote makes replaceAll take the path literally.
			String ls_settings = Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
					.replaceAll("(?m)^keystore=.*$", "keystore=" + Quote(io_chaves))
					.replaceAll("(?m)^configuracao=.*$", "configuracao=" + Quote(io_configuracao))
					.replaceAll("(?m)^log_pasta=.*$", "log_pasta=" + Quote(io_servidor.resolve("logs")));
			// Each override replaces the line that starts with its key and '='; for example
			// versao_aplicacao=99.0.0 replaces the line matching ^versao_aplicacao=.*$. A key with
			// no such line leaves the settings unchanged.
			for (String ls_ajuste : as_ajustes)
				ls_settings = ls_settings.replaceAll("(?m)^" + ls_ajuste.substring(0, ls_ajuste.indexOf('=') + 1) + ".*$", Matcher.quoteReplacement(ls_ajuste));
			Files.writeString(io_servidor.resolve("servidor.properties"), ls_settings);
			// Placed in the client's working folder before any client starts.
			Files.copy(Path.of("pom.xml"), io_cliente.resolve("pom.xml"));
			io_server = Iniciar(io_servidor, "servidor.out", "standin.PaymentServerStandIn", String.valueOf(in_porta), "servidor.properties");
			// The constructor returns only once the server accepts TCP connections, or fails after
			// about 60 s with the server's output.
			Esperar(() -> Escutando(in_porta), "servidor escutando", io_servidor.resolve("servidor.out"));
		}

		private static String Quote(Path ao_path) {
			// Absolute, because each child runs in its own working folder; quoteReplacement
			// escapes backslashes and dollar signs for replaceAll.
			return Matcher.quoteReplacement(ao_path.toAbsolutePath().toString());
		}

		Process Iniciar(Path ao_dir, String as_saida, String... as_comando) throws Exception {
			List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
			lo_comando.addAll(Arrays.asList(as_comando));
			// Appends instead of overwriting, so a restarted client adds to the same cliente.out
			// and the earlier lines stay there to be counted.
			Process lo_process = new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(ao_dir.resolve(as_saida).toFile())).start();
			io_processos.add(lo_process);
			return lo_process;
		}

		void PinpadIniciar() throws Exception {
			Path lo_dir = Files.createDirectories(io_dir.resolve("pinpad"));
			// The PIN-pad program gets in_porta_pinpad, the same port the server XML now names.
			Files.writeString(lo_dir.resolve("pinpad.properties"), Files.readString(Path.of("stubs/resources/pinpad-standin.properties")).replaceAll("(?m)^porta=.*$", "porta=" + in_porta_pinpad));
			Iniciar(lo_dir, "pinpad.out", "pinpad.standin.PinpadStandIn", "pinpad.properties");
			Esperar(() -> Escutando(in_porta_pinpad), "PIN-pad escutando", lo_dir.resolve("pinpad.out"));
		}

		/** The client in the server-activation mode, kept connected; waits until it is configured. */
		Process ClienteIniciar(String as_classe) throws Exception {
			// cliente.out is appended across restarts, so the count taken now lets the wait
			// require one more line; for example, a second start sees 1 and waits for 2.
			int ln_configurado = Ocorrencias(ClienteSaida(), "modo de processamento");
			io_client = Iniciar(io_cliente, "cliente.out", "-Djavax.net.ssl.trustStore=" + io_chaves, "-Djavax.net.ssl.trustStorePassword=standin", "-Djavax.net.ssl.trustStoreType=PKCS12",
					as_classe, "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(in_porta), "-ativacaoServer", "-manterClientConectado");
			Esperar(() -> Ocorrencias(ClienteSaida(), "modo de processamento") > ln_configurado, "cliente configurado", io_cliente.resolve("cliente.out"));
			return io_client;
		}

		void ServidorComando(String as_comando) throws Exception {
			// One line per command on the server's stdin; flush sends it to the child now instead
			// of leaving it in the stream's buffer.
			OutputStream lo_stdin = io_server.getOutputStream();
			lo_stdin.write((as_comando + "\n").getBytes(StandardCharsets.UTF_8));
			lo_stdin.flush();
		}

		String ClienteSaida() throws Exception {
			Path lo_path = io_cliente.resolve("cliente.out");
			// Empty until the client creates its output file, so polling can begin right after
			// launch.
			return Files.exists(lo_path) ? new String(Files.readAllBytes(lo_path), StandardCharsets.UTF_8) : "";
		}

		String ServidorSaida() throws Exception {
			// Expects the file to exist, as it does once the constructor has started the server.
			return new String(Files.readAllBytes(io_servidor.resolve("servidor.out")), StandardCharsets.UTF_8);
		}

		@Override
		public void close() throws Exception {
			// Waits for each exit so the temporary folder can be deleted once the test ends.
			for (Process lo_process : io_processos)
				lo_process.destroyForcibly().waitFor();
		}
	}

	/**
	 * Polled by Esperar; an exception thrown here ends the wait with that exception.
	 */
	interface Condicao {
		boolean Ok() throws Exception;
	}

	/** Waits up to 60 s for the condition; fails with the output of as_saida. */
	static void Esperar(Condicao ao_condicao, String as_o_que, Path ao_saida) throws Exception {
		// 600 tries with 100 ms sleeps, about 60 s plus the time the checks take.
		for (int ln_1 = 0; ln_1 < 600; ln_1++) {
			if (ao_condicao.Ok())
				return;
			Thread.sleep(100);
		}
		// AssertionError makes JUnit report a failure; the message carries the named output file,
		// or nothing after the label if that file does not exist.
		throw new AssertionError("sem " + as_o_que + ":\n" + (Files.exists(ao_saida) ? new String(Files.readAllBytes(ao_saida), StandardCharsets.UTF_8) : ""));
	}

	static int Ocorrencias(String as_texto, String as_parte) {
		int ln_total = 0;
		// The next search starts one character after the last match, so overlapping matches count:
		// "aaa" holds "aa" twice.
		for (int ln_1 = as_texto.indexOf(as_parte); ln_1 >= 0; ln_1 = as_texto.indexOf(as_parte, ln_1 + 1))
			ln_total++;
		return ln_total;
	}

	static List<String> Versoes(String as_saida) {
		List<String> lo_versoes = new ArrayList<>();
		// Version strings of word characters, in log order; the tests use the list size as the
		// number of activations.
		for (Matcher lo_matcher = Pattern.compile("Versao do arquivo de configuracao: (\\w+)").matcher(as_saida); lo_matcher.find();)
			lo_versoes.add(lo_matcher.group(1));
		return lo_versoes;
	}

	static int PortaLivre() {
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			// The socket is closed before returning, so the port is free again when a child binds
			// it.
			return lo_socket.getLocalPort();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static Path Unico(Path ao_dir, String as_sufixo) throws Exception {
		try (Stream<Path> lo_arquivos = Files.walk(ao_dir)) {
			// Recursive walk; null when no file name ends with the suffix, and the walk order
			// picks one when several do.
			return lo_arquivos.filter(ao_path -> ao_path.getFileName().toString().endsWith(as_sufixo)).findFirst().orElse(null);
		}
	}

	@Nested
	class ParameterRefresh {

		@Test
		void anOperatorCommandOrAChangedDataFileMakesTheConnectedClientReloadItsConfiguration(@TempDir Path ao_dir) throws Exception {
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 1)) {
				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				// The first activation's version, compared with the later ones.
				String ls_versao = Versoes(lo_ambiente.ClienteSaida()).get(0);

				lo_ambiente.ServidorComando("ativar");
				Esperar(() -> Versoes(lo_ambiente.ClienteSaida()).size() == 2, "nova ativação após o comando", lo_ambiente.io_cliente.resolve("cliente.out"));
				assertTrue(lo_ambiente.ClienteSaida().contains("Atualização de parâmetros solicitada pelo V$PagueServer"));
				// The ativar command leaves the configuration unchanged, so the second activation
				// reports the same version.
				assertEquals(ls_versao, Versoes(lo_ambiente.ClienteSaida()).get(1));

				// Changing the XML while the server runs must bring a third activation with a new
				// version; the new timeout, 75, is then read back from the client's saved .conf
				// file.
				Files.writeString(lo_ambiente.io_configuracao, Files.readString(lo_ambiente.io_configuracao).replace("<in_timeout>60</in_timeout>", "<in_timeout>75</in_timeout>"));
				Esperar(() -> Versoes(lo_ambiente.ClienteSaida()).size() == 3, "nova ativação após a mudança da configuração", lo_ambiente.io_cliente.resolve("cliente.out"));
				assertNotEquals(ls_versao, Versoes(lo_ambiente.ClienteSaida()).get(2));
				Path lo_conf = Unico(lo_ambiente.io_cliente, ".conf");
				assertEquals(75, ((dalbetor.structure.DalbeTorConfiguracaoData) VBIFile.FileToObject(lo_conf.toString(), false)).io_cfg_terminal.in_timeout.intValue(), "configuração gravada de novo");
			}
		}
	}

	@Nested
	class LogUpload {

		@Test
		void theServerAsksForALogFileAndReceivesItInChunksWithItsMd5(@TempDir Path ao_dir) throws Exception {
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 1)) {
				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				byte[] lh_log = new byte[70000];
				// Seed 7 gives the same 70000 bytes on each run; at 16 KiB per chunk that is 4 ×
				// 16384 = 65536 plus 4464 bytes, so the 5 requests counted below.
				new Random(7).nextBytes(lh_log);
				Files.write(lo_ambiente.io_cliente.resolve("V$PagueClient_erros.log"), lh_log);
				// A second log in the same folder that must not reach the server, since only the
				// erros log is asked for.
				Files.writeString(lo_ambiente.io_cliente.resolve("outro.log"), "não pedido");

				lo_ambiente.ServidorComando("log erros");
				Esperar(() -> lo_ambiente.ServidorSaida().contains("MD5 confere"), "log recebido", lo_ambiente.io_servidor.resolve("servidor.out"));
				// The server stores the file under its logs folder, and the bytes must be
				// identical.
				assertArrayEquals(lh_log, Files.readAllBytes(Unico(lo_ambiente.io_servidor.resolve("logs"), "V$PagueClient_erros.log")));
				assertEquals(5, Ocorrencias(lo_ambiente.ServidorSaida(), "pede log_obter"), "partes de 16 KiB");
				assertEquals(null, Unico(lo_ambiente.io_servidor.resolve("logs"), "outro.log"));
			}
		}

		@Test
		void aLastChunkWhoseMd5FailsIsNotKeptAsTheClientsLog(@TempDir Path ao_dir) throws Exception {
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 1)) {
				byte[] lh_dados = "linha de log\n".getBytes(StandardCharsets.ISO_8859_1);
				DalbeTorUpdate lo_update = new DalbeTorUpdate();
				// The digest of other text, so the server's MD5 check of the single chunk fails.
				byte[] lh_md5 = MessageDigest.getInstance("MD5").digest("outro conteúdo".getBytes(StandardCharsets.ISO_8859_1));
				// One resource holding the whole content, so this chunk is also the last one.
				lo_update.io_resources = new DalbeTorUpdate.ResourceToUpdate[] { lo_update.new ResourceToUpdate("V$PagueClient_erros.log", "1.0", new VBIDatetime(), lh_dados.length, lh_dados.length, lh_dados, 0, true, lh_md5, null) };
				// TLS to the server's listening port with a 3000 ms connect timeout.
				VeSCommSocketConfiguration lo_socket = new VeSCommSocketConfiguration();
				lo_socket.is_host = "127.0.0.1";
				lo_socket.in_port = new VeSInteger(lo_ambiente.in_porta);
				lo_socket.in_mode = new VeSInteger(0L);
				lo_socket.ib_secure_socket_layer = true;
				lo_socket.ib_certificate_self_signed = true;
				lo_socket.in_connect_timeout = 3000;
				VeSCommClient lo_link = new VeSCommClient("teste", new String[] { lo_socket.XmlGet() });
				try {
					// Sends the log-get service directly, carrying the resource built above.
					lo_link.ServiceExecuting(new VeSCommServiceExecuting(new String[] { "teste" }, DalbeTorClientUtil.SERVICE_LOG_GET, new VSPagueFileLogGet(lo_update, "V$PagueClient_erros.log", new String[] { "teste" })));
					Esperar(() -> lo_ambiente.ServidorSaida().contains("MD5 não confere"), "falha do MD5", lo_ambiente.io_servidor.resolve("servidor.out"));
				} finally {
					// In finally, so the connection closes even when the wait fails.
					lo_link.Disconnect();
				}
				// The content is kept only under the .md5_invalido name, never under the log's own
				// name.
				assertEquals(null, Unico(lo_ambiente.io_servidor.resolve("logs"), "V$PagueClient_erros.log"));
				assertArrayEquals(lh_dados, Files.readAllBytes(Unico(lo_ambiente.io_servidor.resolve("logs"), "V$PagueClient_erros.log.md5_invalido")));
			}
		}
	}

	@Nested
	class ApplicationUpdate {

		/** The version the client started from this class path reports. */
		String VersaoCliente() throws Exception {
			// Read the same way for the test JVM, so the server can be set to offer exactly this
			// version.
			return new VSPagueMavenConfiguration("V$PagueClient", "V$PagueClient").getVersion();
		}

		@Test
		void aClientWhoseSerialVersionTheServerRefusesDownloadsTheNewJarInChunks(@TempDir Path ao_dir) throws Exception {
			byte[] lh_jar = new byte[200000];
			// 200000 bytes at 64 KiB per chunk: 3 × 65536 = 196608 plus 3392, so the 4 update
			// requests counted below.
			new Random(3).nextBytes(lh_jar);
			Path lo_jar = Files.write(Files.createDirectories(ao_dir.resolve("versao")).resolve("V$PagueClient-99.0.0.jar"), lh_jar);
			// The server offers version 99.0.0 with this jar as the update file.
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 1, "versao_aplicacao=99.0.0", "atualizacao_arquivo=" + lo_jar.toAbsolutePath())) {
				// Started directly, without -manterClientConectado and without waiting for the
				// processing-mode line; the test waits for the downloaded file instead.
				lo_ambiente.io_client = lo_ambiente.Iniciar(lo_ambiente.io_cliente, "cliente.out", "-Djavax.net.ssl.trustStore=" + lo_ambiente.io_chaves, "-Djavax.net.ssl.trustStorePassword=standin",
						"-Djavax.net.ssl.trustStoreType=PKCS12", "dalbetor.client.graphic.VSPagueClient", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(lo_ambiente.in_porta), "-ativacaoServer");
				Path lo_novo = lo_ambiente.io_cliente.resolve("V$PagueClient.NEW");
				Esperar(() -> Files.exists(lo_novo), "V$PagueClient.NEW", lo_ambiente.io_cliente.resolve("cliente.out"));
				// The finished download is V$PagueClient.NEW with the jar's exact bytes, and no
				// V$PagueClient.TMP remains.
				assertArrayEquals(lh_jar, Files.readAllBytes(lo_novo));
				assertFalse(Files.exists(lo_ambiente.io_cliente.resolve("V$PagueClient.TMP")));
				assertTrue(lo_ambiente.ClienteSaida().contains("InvalidClassException"), "recusa pela versão serial");
				assertEquals(4, Ocorrencias(lo_ambiente.ServidorSaida(), "pede atualizar"), "partes de 64 KiB");
			}
		}

		@Test
		void theUpdateTransactionWithNoNewerVersionOnTheServerEndsWithoutAFile(@TempDir Path ao_dir) throws Exception {
			// The server offers the client's own version, so no newer one is available.
			Path lo_jar = Files.write(Files.createDirectories(ao_dir.resolve("versao")).resolve("V$PagueClient.jar"), new byte[1000]);
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 1, "versao_aplicacao=" + VersaoCliente(), "atualizacao_arquivo=" + lo_jar.toAbsolutePath())) {
				Process lo_client = lo_ambiente.ClienteIniciar(VSPagueClientComandos.class.getName());
				// The command line is written to the client's stdin and flushed so it arrives now.
				lo_client.getOutputStream().write("atualizar\n".getBytes(StandardCharsets.UTF_8));
				lo_client.getOutputStream().flush();
				Esperar(() -> lo_ambiente.ClienteSaida().contains("Atualização indisponível"), "recusa da atualização", lo_ambiente.io_cliente.resolve("cliente.out"));
				assertTrue(lo_ambiente.ClienteSaida().contains("Administração Manutenção Atualizar"), "pelo tipo de transação");
				assertTrue(lo_ambiente.ServidorSaida().contains("sem versão nova disponível"));
				assertFalse(Files.exists(lo_ambiente.io_cliente.resolve("V$PagueClient.NEW")));
				// A V$PagueClient.TMP file is allowed only if it is empty.
				assertFalse(Files.exists(lo_ambiente.io_cliente.resolve("V$PagueClient.TMP")) && Files.size(lo_ambiente.io_cliente.resolve("V$PagueClient.TMP")) > 0);
			}
		}
	}

	@Nested
	class PendingTransactions {

		/** A point-of-sale program on the client's automation socket (keyword/value messages). */
		final class Automacao implements AutoCloseable {
			final Socket io_socket;
			final BufferedReader io_entrada;

			Automacao(int an_porta) throws Exception {
				io_socket = new Socket("127.0.0.1", an_porta);
				// 60 s read timeout, so a silent client fails the read instead of blocking the
				// test.
				io_socket.setSoTimeout(60000);
				// ISO-8859-1, one char per byte, the same charset used for writing.
				io_entrada = new BufferedReader(new InputStreamReader(io_socket.getInputStream(), StandardCharsets.ISO_8859_1));
			}

			/**
			 * Writes the message and SEQUENCE_FINAL, then reads one char at a time until the
			 * terminator appears and parses only the text before it; end of stream before that
			 * fails with what arrived.
			 */
			DalbeTorClientToAutomation Trocar(DalbeTorClientToAutomation ao_mensagem) throws Exception {
				io_socket.getOutputStream().write((ao_mensagem.toString() + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL).getBytes(StandardCharsets.ISO_8859_1));
				StringBuilder ls_texto = new StringBuilder();
				while (ls_texto.indexOf(DalbeTorClientAutomationInteraction.SEQUENCE_FINAL) < 0) {
					int ln_char = io_entrada.read();
					if (ln_char < 0)
						throw new AssertionError("conexão encerrada pelo cliente: " + ls_texto);
					ls_texto.append((char) ln_char);
				}
				return new DalbeTorClientToAutomation(ls_texto.substring(0, ls_texto.indexOf(DalbeTorClientAutomationInteraction.SEQUENCE_FINAL)));
			}

			DalbeTorClientToAutomation Iniciar(long an_sequencial) throws Exception {
				DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
				lo_mensagem.servico = "iniciar";
				lo_mensagem.sequencial = new VeSInteger(an_sequencial);
				lo_mensagem.retorno = VeSInteger.ONE;
				lo_mensagem.aplicacao = "teste";
				lo_mensagem.versao = "1.0";
				return Trocar(lo_mensagem);
			}

			@Override
			public void close() throws Exception {
				io_socket.close();
			}
		}

		/** A card sale of the point of sale an_sequencial, approved and left without confirmation; its server number. */
		String VendaSemConfirmar(Ambiente ao_ambiente, long an_sequencial) throws Exception {
			DalbeTorClientToAutomation lo_resposta;
			try (Automacao lo_automacao = new Automacao(ao_ambiente.in_porta_automacao)) {
				// Opens the session with an_sequencial - 1; the sale below then uses
				// an_sequencial.
				lo_automacao.Iniciar(an_sequencial - 1);
				DalbeTorClientToAutomation lo_venda = new DalbeTorClientToAutomation();
				lo_venda.servico = "executar";
				lo_venda.sequencial = new VeSInteger(an_sequencial);
				lo_venda.retorno = VeSInteger.ONE;
				lo_venda.transacao = new String[] { "Cartao Vender" };
				lo_venda.transacao_valor = new VeSDecimal("12.34");
				lo_venda.transacao_tipo_cartao = "Credito";
				lo_resposta = lo_automacao.Trocar(lo_venda);
				// While the client asks for data, each request is answered with return 0 and its
				// first offered option, or null when none is offered; the loop ends on a reply
				// without a collection sequence.
				while (lo_resposta.automacao_coleta_sequencial != null) {
					DalbeTorClientToAutomation lo_coleta = new DalbeTorClientToAutomation();
					lo_coleta.sequencial = lo_venda.sequencial;
					lo_coleta.automacao_coleta_sequencial = lo_resposta.automacao_coleta_sequencial;
					lo_coleta.automacao_coleta_retorno = VeSInteger.ZERO;
					lo_coleta.automacao_coleta_informacao = lo_resposta.automacao_coleta_opcao == null ? null : lo_resposta.automacao_coleta_opcao[0];
					lo_resposta = lo_automacao.Trocar(lo_coleta);
				}
			}
			assertEquals("executar", lo_resposta.servico);
			assertEquals("TRANSACAO APROVADA", lo_resposta.mensagem[0]);
			// The server's code for the sale, which the tests look for in the server output.
			return lo_resposta.transacao_codigo_vspague.toString();
		}

		/** The point of sale's answer an_retorno (0 confirm, 9 undo) to its sale an_sequencial, after a new "iniciar". */
		DalbeTorClientToAutomation Resolver(Ambiente ao_ambiente, long an_sequencial, long an_retorno, boolean ab_resposta) throws Exception {
			try (Automacao lo_automacao = new Automacao(ao_ambiente.in_porta_automacao)) {
				// A new iniciar with an_sequencial + 100 opens the session; the executar then
				// carries an_retorno for the old sale an_sequencial.
				lo_automacao.Iniciar(an_sequencial + 100);
				DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
				lo_mensagem.servico = "executar";
				lo_mensagem.sequencial = new VeSInteger(an_sequencial);
				lo_mensagem.retorno = new VeSInteger(an_retorno);
				lo_mensagem.transacao = new String[] { "Cartao Vender" };
				if (!ab_resposta) {
					// No reply is read here; the test waits until the server has logged a
					// pendente_atualizar request and the client has logged Acao Desfazer.
					lo_automacao.io_socket.getOutputStream().write((lo_mensagem.toString() + DalbeTorClientAutomationInteraction.SEQUENCE_FINAL).getBytes(StandardCharsets.ISO_8859_1));
					Esperar(() -> Ocorrencias(ao_ambiente.ServidorSaida(), "pede pendente_atualizar") > 0 && ao_ambiente.ClienteSaida().contains("Acao Desfazer"), "desfazimento", ao_ambiente.io_cliente.resolve("cliente.out"));
					return null;
				}
				return lo_automacao.Trocar(lo_mensagem);
			}
		}

		DalbeTorUtil.TransactionResolve Log(Ambiente ao_ambiente) throws Exception {
			// Deserialized from the client folder's .log file; io_respostas keys are leg;sequence,
			// as in 3;2 for leg 3 of sale 2.
			return (DalbeTorUtil.TransactionResolve) VBIFile.FileToObject(Unico(ao_ambiente.io_cliente, ".log").toString(), true);
		}

		@Test
		void aSaleLeftWithoutLeg3IsConfirmedOrUndoneFromTheClientsLogAtTheNextStart(@TempDir Path ao_dir) throws Exception {
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 3)) {
				lo_ambiente.PinpadIniciar();
				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				String ls_confirmar = VendaSemConfirmar(lo_ambiente, 2);
				// Killing the client after the approval leaves leg 2 in its log and no leg 3.
				lo_ambiente.io_client.destroyForcibly().waitFor();
				assertTrue(Log(lo_ambiente).io_respostas.containsKey("2;2"), "perna 2 no log");
				assertFalse(Log(lo_ambiente).io_respostas.containsKey("3;2"), "sem perna 3");

				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				// After the restart the point of sale answers 0 for sale 2; the client confirms it
				// with the server and logs leg 3 with response 000.
				assertEquals("Transacao Confirmada", Resolver(lo_ambiente, 2, 0, true).mensagem[0], lo_ambiente.ClienteSaida());
				assertTrue(lo_ambiente.ServidorSaida().contains("sequencial " + ls_confirmar + ": CONFIRMADA"), lo_ambiente.ServidorSaida() + lo_ambiente.ClienteSaida());
				String ls_perna3 = Log(lo_ambiente).io_respostas.get("3;2");
				assertTrue(ls_perna3 != null && ls_perna3.contains(";" + ls_confirmar + ";") && ls_perna3.contains(";000;"), String.valueOf(ls_perna3));

				// Sale 200 is left the same way and then answered 9; the server undoes it and leg
				// 3 is logged with response 078.
				String ls_desfazer = VendaSemConfirmar(lo_ambiente, 200);
				lo_ambiente.io_client.destroyForcibly().waitFor();
				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				Resolver(lo_ambiente, 200, 9, false);
				Esperar(() -> lo_ambiente.ServidorSaida().contains("sequencial " + ls_desfazer + ": DESFEITA"), "transação desfeita", lo_ambiente.io_servidor.resolve("servidor.out"));
				Esperar(() -> Log(lo_ambiente).io_respostas.containsKey("3;200"), "perna 3 no log", lo_ambiente.io_cliente.resolve("cliente.out"));
				assertTrue(Log(lo_ambiente).io_respostas.get("3;200").contains(";078;"), Log(lo_ambiente).io_respostas.get("3;200"));
			}
		}

		@Test
		void aLeg3TheServerNeverGotIsSettledFromTheClientsLogWithTheNextSale(@TempDir Path ao_dir) throws Exception {
			try (Ambiente lo_ambiente = new Ambiente(ao_dir, 3)) {
				lo_ambiente.PinpadIniciar();
				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				String ls_sequencial = VendaSemConfirmar(lo_ambiente, 2);
				lo_ambiente.io_client.destroyForcibly().waitFor();
				// The client wrote leg 3 of the sale to its log, a second after leg 2, and it never reached the server.
				DalbeTorUtil.TransactionResolve lo_log = Log(lo_ambiente);
				String[] ls_perna2 = lo_log.io_respostas.get("2;2").split(";");
				// Field 0 is the timestamp, moved one second later (a value at second 59 rolls
				// into the next minute); field 5 becomes 000, and the joined line is stored as leg
				// 3.
				ls_perna2[0] = java.time.LocalDateTime.parse(ls_perna2[0], java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")).plusSeconds(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
				ls_perna2[5] = "000";
				lo_log.io_respostas.put("3;2", String.join(";", ls_perna2));
				// Written back with the same true flag used when Log reads it.
				VBIFile.ObjectToFile(Unico(lo_ambiente.io_cliente, ".log").toString(), lo_log, true);

				lo_ambiente.ClienteIniciar("dalbetor.client.graphic.VSPagueClient");
				// The next sale is the point at which the server must report the logged leg 3 as
				// settled from the client's log.
				VendaSemConfirmar(lo_ambiente, 300);
				assertTrue(lo_ambiente.ServidorSaida().contains("sequencial " + ls_sequencial + " resolvido pelo log do cliente (perna 3, resposta 000): CONFIRMADA"), lo_ambiente.ServidorSaida() + lo_ambiente.ClienteSaida());
			}
		}
	}
}
