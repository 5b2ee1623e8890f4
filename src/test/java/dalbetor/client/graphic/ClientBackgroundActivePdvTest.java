package dalbetor.client.graphic;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.client.active.ActivationEnvironment;
import dalbetor.client.active.ActiveClientIntegration;
import dalbetor.common.DalbeTorUtil;
import standin.ActivationService;

class ClientBackgroundActivePdvTest {

	/** A ativação silenciosa, num processo próprio cujo diretório de trabalho guarda a pasta .active/. */
	public static void main(String[] as_args) throws InterruptedException {
		new ClientBackgroundActivePdv(new ActiveClientIntegration(ActivationEnvironment.PROD)).awaitActive();
	}

	@Test
	void theRefusalOfTheActivationServiceIsWrittenBack(@TempDir Path ao_dir) throws Exception {
		// Skipped where no physical MAC address exists.
		assumeFalse(DalbeTorUtil.getPhysicalMacAddresses().isEmpty(), "sem endereço MAC físico");
		int ln_porta;
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			ln_porta = lo_socket.getLocalPort();
		}
		ActivationService.main(new String[] { String.valueOf(ln_porta) });
		Process lo_client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"-Ddalbetor.ativacao.url=http://127.0.0.1:" + ln_porta + "/ativacao", ClientBackgroundActivePdvTest.class.getName())
				.directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve("client.log").toFile()).start();
		try {
			Path lo_active = Files.createDirectories(ao_dir.resolve(".active")), lo_resposta = lo_active.resolve("response.atv");
			// The request is written under another name and then moved atomically into place, so
			// the child never reads it half-written.
			Files.move(Files.writeString(ao_dir.resolve("request.tmp"), "documento=11.222.333/0001-81\ncodigo_assinatura=ABC123\nmodo_processamento=STANDALONE\n"),
					lo_active.resolve("request.atv"), StandardCopyOption.ATOMIC_MOVE);
			// Waits up to 200 times 100 ms for a response that exists and is non-empty, since the
			// file may appear before its content.
			for (int ln_1 = 0; ln_1 < 200 && !(Files.exists(lo_resposta) && Files.size(lo_resposta) > 0); ln_1++)
				Thread.sleep(100);
			String ls_resposta = Files.readString(lo_resposta, StandardCharsets.ISO_8859_1);
			assertTrue(ls_resposta.contains("status=01") && ls_resposta.contains("recusada"), ls_resposta);
			assertTrue(lo_client.isAlive(), "a ativação silenciosa espera um novo pedido");
		} finally {
			// The child does not exit after a refusal, so it is killed whatever the outcome.
			lo_client.destroyForcibly().waitFor();
		}
	}
}
