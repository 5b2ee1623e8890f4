/*
 * Starts a payment server program and then the client as two child JVMs, once for the whole class,
 * in a JUnit temporary folder. The setup first reserves a free port and writes the server
 * properties with per-run paths. It then polls until the server accepts connections, starts the
 * client with the server's keystore as its truststore, and polls the client log for its
 * processing-mode line. The tests read the log snapshot kept in is_log and the client folder; one
 * of them drops a request file into the client's .status folder and waits for the response file.
 */
package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client started as its users start it, against the server stand-in with the shipped configuration. */
class VSPagueClientTest {

	@TempDir
	static Path io_dir;
	private static Process io_server, io_client;
	/**
	 * Starts empty so contains() works before the first read; tests only see the text read during
	 * setup, not later output.
	 */
	private static String is_log = "";

	/**
	 * Uses the test JVM's own java binary and class path, runs in ao_dir, merges stderr into
	 * stdout and overwrites as_log in that folder.
	 */
	private static Process Iniciar(Path ao_dir, String as_log, String... as_comando) throws Exception {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		return new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
	}

	@BeforeAll
	static void Iniciar() throws Exception {
		int ln_porta;
		// Port 0 lets the OS choose a free port; the socket closes at the end of the try block so
		// the server can bind that port.
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			ln_porta = lo_socket.getLocalPort();
		}
		Path lo_servidor = Files.createDirectories(io_dir.resolve("servidor")), lo_cliente = Files.createDirectories(io_dir.resolve("cliente"));
		Path lo_chaves = lo_servidor.resolve("chaves.p12");
		// Only two exact lines are rewritten: the keystore moves into the server folder, where the
		// client later finds it as truststore, and the configuration folder becomes absolute
		// because the server runs inside the servidor folder.
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_chaves)
				.replace("configuracao=stubs/resources/", "configuracao=" + new File("stubs/resources").getAbsolutePath() + "/"));
		io_server = Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(ln_porta), "servidor.properties");
		// Up to 300 polls of 100 ms, about 30 s; setup continues even if the server never listens.
		for (int ln_1 = 0; ln_1 < 300 && !Escutando(ln_porta); ln_1++)
			Thread.sleep(100);
		// The truststore is the server's PKCS12 keystore with password standin, so the client's
		// TLS connection accepts the server's certificate.
		io_client = Iniciar(lo_cliente, "cliente.log", "-Djavax.net.ssl.trustStore=" + lo_chaves, "-Djavax.net.ssl.trustStorePassword=standin", "-Djavax.net.ssl.trustStoreType=PKCS12",
				"dalbetor.client.graphic.VSPagueClient", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(ln_porta), "-ativacaoServer");
		// Up to 600 polls, about 60 s; the last read stays in is_log even on timeout, so a failing
		// assertion prints it.
		for (int ln_1 = 0; ln_1 < 600 && !is_log.contains("modo de processamento"); ln_1++) {
			Thread.sleep(100);
			is_log = Files.readString(lo_cliente.resolve("cliente.log"));
		}
	}

	@AfterAll
	static void Encerrar() throws Exception {
		// Client first, then server; waitFor makes sure each has exited before JUnit deletes the
		// folder.
		for (Process lo_processo : new Process[] { io_client, io_server })
			if (lo_processo != null)
				lo_processo.destroyForcibly().waitFor();
	}

	@Test
	void theClientStartedAsItsUsersStartItDownloadsItsConfigurationAndIsActive() throws Exception {
		assertTrue(is_log.contains("Terminal ativado"), is_log);
		try (Stream<Path> lo_arquivos = Files.list(io_dir.resolve("cliente"))) {
			assertTrue(lo_arquivos.anyMatch(ao_path -> ao_path.toString().endsWith(".conf")), "configuração gravada");
		}
	}

	@Test
	void aStatusRequestWithoutCommandGetsTheTerminalsDetailsWithTheStoresDocument() throws Exception {
		Path lo_status = Files.createDirectories(io_dir.resolve("cliente/.status")), lo_resposta = lo_status.resolve("response.sts");
		// Written outside the folder and moved in atomically, so the client never reads a
		// half-written request.sts.
		Files.move(Files.writeString(io_dir.resolve("request.tmp"), "aplicacao=teste\n"), lo_status.resolve("request.sts"), StandardCopyOption.ATOMIC_MOVE);
		// About 15 s at most; a response file that exists but is still empty counts as not
		// written.
		for (int ln_1 = 0; ln_1 < 150 && !(Files.exists(lo_resposta) && Files.size(lo_resposta) > 0); ln_1++)
			Thread.sleep(100);
		String ls_resposta = Files.readString(lo_resposta);
		// Every line must match, in this order; only tef_versao may vary, as any run of non-space
		// characters.
		assertTrue(ls_resposta.matches("estabelecimento=000001\nloja=0001\nterminal=002\ndocumento=11222333000181\ntef_versao=\\S+\nmodo_processamento=STANDALONE\nstatus=ATIVO\n"), ls_resposta);
	}

	/**
	 * True when a TCP connect succeeds; the socket is closed at once.
	 */
	private static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
