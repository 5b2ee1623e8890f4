package dalbetor.client.active;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import standin.ActivationService;

class ActiveClientIntegrationTest {

	@Test
	void theSubscriptionServiceRefusesAndTheClientGetsNoTerminal() throws Exception {
		int ln_porta;
		try (ServerSocket lo_socket = new ServerSocket(0)) {
			ln_porta = lo_socket.getLocalPort();
		}
		ActivationService.main(new String[] { String.valueOf(ln_porta) });
		System.setProperty("dalbetor.ativacao.url", "http://127.0.0.1:" + ln_porta + "/ativacao");

		IActiveTerminalIntegration lo_ativacao = new ActiveClientIntegration(ActivationEnvironment.PROD);
		ActiveResponse lo_consulta = lo_ativacao.getTerminalSubscription("11222333000181", "ABC123");
		ActiveResponse lo_registro = lo_ativacao.postActiveTerminal("11222333000181", "ABC123", "pdv", "02:00:00:00:00:01", "Linux", "PDV", "STANDALONE", "4.0.0");

		assertNull(lo_consulta.getIdentifier());
		assertNull(lo_registro.getMerchant());
		// The message is also the failure text, so a failed run shows what came back.
		assertTrue(lo_registro.getMessage().contains("recusada"), lo_registro.getMessage());
	}
}
