package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VSPagueClientTest {

	private static Process Iniciar(Path ao_dir, String as_log, String... as_comando) throws Exception {
		List<String> lo_comando = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		lo_comando.addAll(Arrays.asList(as_comando));
		return new ProcessBuilder(lo_comando).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve(as_log).toFile()).start();
	}

	@Test
	void theClientStartedAsItsUsersStartItDownloadsItsConfigurationAndIsActive(@TempDir Path ao_dir) throws Exception {
		int ln_porta;
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			ln_porta = lo_socket.getLocalPort();
		}
		Path lo_servidor = Files.createDirectories(ao_dir.resolve("servidor")), lo_cliente = Files.createDirectories(ao_dir.resolve("cliente"));
		Path lo_chaves = lo_servidor.resolve("chaves.p12");
		Files.writeString(lo_servidor.resolve("servidor.properties"), Files.readString(Path.of("stubs/resources/payment-server-standin.properties"))
				.replace("keystore=target/payment-server-standin.p12", "keystore=" + lo_chaves)
				.replace("configuracao=stubs/resources/", "configuracao=" + new File("stubs/resources").getAbsolutePath() + "/"));
		Process lo_server = Iniciar(lo_servidor, "servidor.log", "standin.PaymentServerStandIn", String.valueOf(ln_porta), "servidor.properties");
		Process lo_client = null;
		try {
			for (int ln_1 = 0; ln_1 < 300 && !Escutando(ln_porta); ln_1++)
				Thread.sleep(100);
			lo_client = Iniciar(lo_cliente, "cliente.log", "-Djavax.net.ssl.trustStore=" + lo_chaves, "-Djavax.net.ssl.trustStorePassword=standin", "-Djavax.net.ssl.trustStoreType=PKCS12",
					"dalbetor.client.graphic.VSPagueClient", "-serverHost", "127.0.0.1", "-serverDefaultPort", String.valueOf(ln_porta), "-ativacaoServer");
			String ls_log = "";
			for (int ln_1 = 0; ln_1 < 600 && !ls_log.contains("modo de processamento"); ln_1++) {
				Thread.sleep(100);
				ls_log = Files.readString(lo_cliente.resolve("cliente.log"));
			}
			assertTrue(ls_log.contains("Terminal ativado"), ls_log);
			try (Stream<Path> lo_arquivos = Files.list(lo_cliente)) {
				assertTrue(lo_arquivos.anyMatch(ao_path -> ao_path.toString().endsWith(".conf")), "configuração gravada");
			}
		} finally {
			if (lo_client != null)
				lo_client.destroyForcibly().waitFor();
			lo_server.destroyForcibly().waitFor();
		}
	}

	private static boolean Escutando(int an_porta) {
		try (Socket lo_socket = new Socket("127.0.0.1", an_porta)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
