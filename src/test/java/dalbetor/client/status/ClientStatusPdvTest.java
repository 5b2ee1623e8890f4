/*
 * Runs the status responder in a child JVM whose working directory is a temporary folder, and
 * talks to it only through files in .status/. Each request is written elsewhere and then moved
 * atomically into request.sts. The test then polls for a non-empty response.sts and reads the
 * answer. The child process is killed at the end whether or not the checks passed.
 */
package dalbetor.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalbetor.client.graphic.IVSPagueClient;

class ClientStatusPdvTest {

	/** O cliente, num processo próprio cujo diretório de trabalho guarda a pasta .status/. */
	public static void main(String[] as_args) {
		// The dynamic proxy answers getClientId with a fixed id, any method returning boolean with
		// false, and every other call with null.
		ClientStatusPdv.loadStatusPdv((IVSPagueClient) Proxy.newProxyInstance(IVSPagueClient.class.getClassLoader(), new Class<?>[] { IVSPagueClient.class },
				(ao_proxy, ao_method, ao_args) -> "getClientId".equals(ao_method.getName()) ? "vspg-id-teste" : ao_method.getReturnType() == boolean.class ? false : null), "4.0.0");
	}

	@Test
	void aStatusRequestFileIsAnsweredAndRemoved(@TempDir Path ao_dir) throws Exception {
		// Uses the same java binary and class path as the test, so main above runs with the
		// temporary folder as its working directory; its output and errors both go to client.log.
		Process lo_client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				ClientStatusPdvTest.class.getName()).directory(ao_dir.toFile()).redirectErrorStream(true).redirectOutput(ao_dir.resolve("client.log").toFile()).start();
		try {
			Path lo_status = Files.createDirectories(ao_dir.resolve(".status")), lo_resposta = lo_status.resolve("response.sts");
			// Because the request is written to request.tmp and then renamed atomically, the
			// client never sees a half-written request.sts.
			Files.move(Files.writeString(ao_dir.resolve("request.tmp"), "comando=STATUS\naplicacao=teste\n"), lo_status.resolve("request.sts"), StandardCopyOption.ATOMIC_MOVE);
			// Waits up to 150 times 100 ms, about 15 s. Requiring a size above zero skips a
			// response file that already exists but is still empty.
			for (int ln_1 = 0; ln_1 < 150 && !(Files.exists(lo_resposta) && Files.size(lo_resposta) > 0); ln_1++)
				Thread.sleep(100);
			assertEquals("status=AGUARDANDO_ATIVACAO\n", Files.readString(lo_resposta));
			assertFalse(Files.exists(lo_status.resolve("request.sts")));

			// TODOS, sem gerenciador de transações, também tem o estado por resposta
			Files.delete(lo_resposta);
			// The previous response was deleted first, so this poll can only succeed on the answer
			// to the second request.
			Files.move(Files.writeString(ao_dir.resolve("request.tmp"), "comando=TODOS\naplicacao=teste\n"), lo_status.resolve("request.sts"), StandardCopyOption.ATOMIC_MOVE);
			for (int ln_1 = 0; ln_1 < 150 && !(Files.exists(lo_resposta) && Files.size(lo_resposta) > 0); ln_1++)
				Thread.sleep(100);
			assertEquals("status=AGUARDANDO_ATIVACAO\n", Files.readString(lo_resposta));
		} finally {
			// destroyForcibly followed by waitFor makes sure the child has exited before JUnit
			// removes the temporary folder.
			lo_client.destroyForcibly().waitFor();
		}
	}
}
